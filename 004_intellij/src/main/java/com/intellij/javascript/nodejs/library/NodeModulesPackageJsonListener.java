package com.intellij.javascript.nodejs.library;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/** Hears of package.json files of installed packages (under node_modules) being added, removed or changed. */
@FunctionalInterface
public interface NodeModulesPackageJsonListener {
  enum ChangeType {
    ADDED, REMOVED, CONTENT_CHANGED
  }

  /**
   * packageName names the installed package whose package.json was added, removed or changed.
   */
  void onPackageJsonChanged(@NotNull String packageName, @NotNull VirtualFile packageJson, @NotNull ChangeType changeType);
}
