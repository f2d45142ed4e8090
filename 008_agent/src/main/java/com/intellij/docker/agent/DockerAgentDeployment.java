package com.intellij.docker.agent;

import com.intellij.docker.agent.progress.DockerImageBuilder;
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A deployment being made from a {@link DockerAgentDeploymentConfig}; once deployed it is the image or
 * container it made.
 */
public interface DockerAgentDeployment extends DockerAgentApplication {
  /**
   * Builds or pulls the image and, unless only the image is wanted, creates and starts the container.
   * Build output goes to the pipe when there is one; an image builder, when given, builds the image.
   */
  void deploy(@NotNull String name, @Nullable DockerTerminalPipe pipe, @Nullable DockerImageBuilder imageBuilder);

  /**
   * Meant for a deploy that is still under way. It is not a way to undo one that has finished.
   */
  void stopDeploy();
}
