package com.intellij.docker.runtimes;

import org.jetbrains.annotations.NotNull;

/**
 * A runtime other runtimes sit under: a group, a compose application or a compose service. It is
 * told when a child is put under it or taken away.
 */
public interface DockerParentRuntime {
  void childAdded(@NotNull DockerApplicationRuntime child);

  void childRemoved(@NotNull DockerApplicationRuntime child);

  /**
   * Gives the same object typed as a runtime, since this interface does not extend it.
   */
  @NotNull DockerApplicationRuntime asDockerRuntime();
}
