package com.jetbrains.php.config.library;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.stream.Stream;

/** Gives library roots of a project: stub modules of the PHP runtime when {@link #isRuntime()}, else include-path roots. */
public interface PhpLibraryRootProvider {
  Stream<VirtualFile> getLibraryRoots(Project project);

  /**
   * By default a provider gives include-path roots.
   */
  default boolean isRuntime() {
    return false;
  }
}
