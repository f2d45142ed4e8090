/*
 * Supplies YAML meta types for compose files, starting from ComposeFileModel.ROOT, and getInstance
 * fetches the single application-level service instance of this provider.
 */
package com.intellij.docker.composeFile.model.v2;

import com.intellij.openapi.application.ApplicationManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider;

/**
 * Types the keys of compose files by {@link ComposeFileModel}.
 */
public final class ComposeMetaTypeProvider extends YamlMetaTypeProvider {
  public ComposeMetaTypeProvider() {
    super(ComposeFileModel.ROOT);
  }

  public static @NotNull ComposeMetaTypeProvider getInstance() {
    return ApplicationManager.getApplication().getService(ComposeMetaTypeProvider.class);
  }
}
