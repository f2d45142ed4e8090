package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The config that JavaScript files follow: a tsconfig.json, or a jsconfig.json whose patterns take the file. */
public interface JSConfigService {
  /**
   * Null when no config covers the file.
   */
  @Nullable TypeScriptConfig getPreferableJSConfig(@NotNull VirtualFile scopeFile);
}
