package com.intellij.docker.agent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * A connection to one Docker daemon.
 */
public interface DockerAgent {
  @NotNull DockerAgentDeployment createDeployment(@NotNull DockerAgentDeploymentConfig config, @NotNull DockerAgentPathMapper pathMapper);

  /**
   * Pulls the image; the queue gets the daemon's progress messages, in JSON, as they come.
   */
  @NotNull CompletableFuture<BlockingQueue<byte[]>> asyncPullImage(@NotNull DockerAgentRepositoryConfig repositoryConfig);

  /**
   * The images and containers of the daemon as they are now. Agents that cannot list them refuse.
   */
  default DockerAgentApplication @NotNull [] getApplications() {
    // Callers must be ready for this exception. Only agents that override this method list
    // anything.
    throw new UnsupportedOperationException("Listing images and containers is not supported by this agent");
  }
}
