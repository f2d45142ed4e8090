package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/** A parsed tsconfig.json (or jsconfig.json). */
public interface TypeScriptConfig {
  /**
   * The tsconfig.json or jsconfig.json itself.
   */
  @NotNull VirtualFile getConfigFile();

  /**
   * The folder holding the config file; a config with no files or include list takes the files
   * below it.
   */
  @NotNull VirtualFile getConfigDirectory();

  /** The files the config's files list and include patterns take, less those of its exclude patterns. */
  @NotNull GlobalSearchScope getInclude();

  /** The files the config is read from: itself and the configs it extends. */
  @NotNull Collection<VirtualFile> getDependencies();

  @NotNull TypeScriptFileImports getConfigImportResolveStructure();

  /** The compiler option {@code strictBindCallApply}, which {@code strict} turns on. */
  boolean strictBindCallApply();
}
