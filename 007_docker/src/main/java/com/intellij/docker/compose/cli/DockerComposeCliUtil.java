package com.intellij.docker.compose.cli;

import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;

import org.jetbrains.annotations.NotNull;

/**
 * Compose command builders for the Docker connection of a runtime.
 */
public final class DockerComposeCliUtil {
  private DockerComposeCliUtil() {
  }

  /**
   * Each builder gets only the runtime's Docker connection; files, env file and options are up to
   * the caller, and without files compose looks for its default file in the working directory.
   */
  public static @NotNull DockerComposeUpCliBuilder buildUpCommand(@NotNull RemoteDockerRuntime runtime) {
    return new DockerComposeUpCliBuilder().withServerConfiguration(runtime.getConfiguration());
  }

  public static @NotNull DockerComposeDownCliBuilder buildDownCommand(@NotNull RemoteDockerRuntime runtime) {
    return new DockerComposeDownCliBuilder().withServerConfiguration(runtime.getConfiguration());
  }

  public static @NotNull DockerComposeStopCliBuilder buildStopCommand(@NotNull RemoteDockerRuntime runtime) {
    return new DockerComposeStopCliBuilder().withServerConfiguration(runtime.getConfiguration());
  }

  public static @NotNull DockerComposeStartCliBuilder buildStartCommand(@NotNull RemoteDockerRuntime runtime) {
    return new DockerComposeStartCliBuilder().withServerConfiguration(runtime.getConfiguration());
  }

  public static @NotNull DockerComposeRestartCliBuilder buildRestartCommand(@NotNull RemoteDockerRuntime runtime) {
    return new DockerComposeRestartCliBuilder().withServerConfiguration(runtime.getConfiguration());
  }
}
