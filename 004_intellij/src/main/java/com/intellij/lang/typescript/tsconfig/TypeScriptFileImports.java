package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/** How a config takes files: by its files list and include patterns, less its exclude patterns. */
public interface TypeScriptFileImports {
  /**
   * True when the config takes the file, by its files list or an include pattern, and no exclude
   * pattern removes it.
   */
  boolean includesInPattern(@NotNull VirtualFile file);
}
