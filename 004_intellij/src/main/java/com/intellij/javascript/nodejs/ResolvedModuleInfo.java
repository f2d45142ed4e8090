package com.intellij.javascript.nodejs;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/** A module found for a name: the folder of its package. */
public final class ResolvedModuleInfo {
  private final VirtualFile myModuleSourceRoot;

  /**
   * From the default processor, this is the package folder that holds its package.json.
   */
  public ResolvedModuleInfo(@NotNull VirtualFile moduleSourceRoot) {
    myModuleSourceRoot = moduleSourceRoot;
  }

  public @NotNull VirtualFile getModuleSourceRoot() {
    return myModuleSourceRoot;
  }
}
