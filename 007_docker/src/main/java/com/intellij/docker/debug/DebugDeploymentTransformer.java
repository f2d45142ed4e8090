package com.intellij.docker.debug;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Adjusts a deployment for debugging, e.g. publishes the debug port or adds debug options.
 */
public interface DebugDeploymentTransformer<T> {
  @NotNull T transformConfig(@NotNull T config);

  /**
   * The compose files to deploy for debugging; by default the given ones.
   */
  default @NotNull List<File> patchComposeFiles(@NotNull List<File> composeFiles) {
    return composeFiles;
  }
}
