package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/** Told when the list of a project's config files was worked out anew. */
public interface TypeScriptConfigsChangedListener {
  /**
   * Called once the new list is in place. configs holds the files of that list.
   */
  void afterUpdate(@NotNull Collection<VirtualFile> configs);
}
