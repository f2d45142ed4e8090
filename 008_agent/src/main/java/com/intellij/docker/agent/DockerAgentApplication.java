package com.intellij.docker.agent;

import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerAgentContainerInspection;
import com.intellij.docker.agent.settings.DockerSystemInfo;
import com.intellij.docker.agent.terminal.pipe.DockerConsolePipe;
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One image or container as the agent sees it; a container has a container id, an image has none.
 */
public interface DockerAgentApplication {
  /**
   * Always set, for images and containers alike, unlike the ids below that may be null.
   */
  @NotNull String getUniqueName();

  /**
   * Null for an image; callers tell images from containers by this.
   */
  @Nullable String getContainerId();

  String @Nullable [] getContainerNames();

  @Nullable String getImageId();

  String @Nullable [] getImageRepoTags();

  /**
   * Docker's status text, e.g. "Up 5 minutes" or "Exited (0) 2 hours ago".
   */
  @Nullable String getAgentApplicationStatus();

  @Nullable String getPresentableName();

  @Nullable Map<String, String> getContainerLabels();

  void startContainer();

  void stopContainer();

  /**
   * Stops at once, without the grace period; messages of the stop go to the consumer.
   */
  void stopContainerImmediate(@Nullable Consumer<String> messages);

  void deleteContainer();

  void deleteContainerWithVolumes();

  void deleteImage();

  /**
   * Creates a container from this image and returns its id.
   */
  String createContainer();

  int waitForExit();

  String computeInspectJson();

  String computeProcessesJson();

  DockerAgentContainerInspection inspect();

  DockerSystemInfo getSystemInfo();

  CompletableFuture<DockerConsolePipe> showLog();

  CompletableFuture<DockerTerminalPipe> attach(boolean withStdin);

  /**
   * The same as attach(false): output only, and nothing typed reaches the container.
   */
  default CompletableFuture<DockerTerminalPipe> attach() {
    return attach(false);
  }

  CompletableFuture<DockerTerminalPipe> exec(String @NotNull [] command, boolean withStdin);

  /**
   * The same as exec(command, false): the command runs without stdin.
   */
  default CompletableFuture<DockerTerminalPipe> exec(String @NotNull [] command) {
    return exec(command, false);
  }

  /**
   * A tar archive of the file or directory at the path in the container, as "docker cp" makes it:
   * its entries start with the path's last name.
   */
  InputStream copyArchiveFromContainer(@NotNull String path);

  /**
   * Copies the local file or directory, under its own name, into the directory at the path in the
   * container, as "docker cp" does. Agents that cannot copy into containers refuse.
   */
  default void copyArchiveToContainer(@NotNull String containerPath, @NotNull String localPath) {
    // Callers must expect this exception unless the agent overrides the method.
    throw new UnsupportedOperationException("Copying into containers is not supported by this agent");
  }

  CompletableFuture<byte[]> captureExecOutput(String @NotNull [] command, boolean includeErr);

  OngoingProcess pushImage(@NotNull DockerAgentRepositoryConfig repositoryConfig, @NotNull DockerAgentProgressCallback callback);

  ContainerUpdateResult updateContainer(@NotNull DockerAgentContainerConfig config);

  /**
   * The outcome of updating a container: settings Docker cannot change in place make it remove the
   * container and create another.
   */
  final class ContainerUpdateResult {
    /**
     * Null when nothing was removed, i.e. Docker could change the settings in place.
     */
    private final String myRemovedContainerId;
    /**
     * Set only together with a removal: the new container takes the place of the removed one.
     */
    private final String myCreatedContainerId;
    /**
     * The new container as an application, so callers can put it where the removed one was.
     */
    private final DockerAgentApplication myCreatedAgentApplication;

    public ContainerUpdateResult(@Nullable String removedContainerId,
                                 @Nullable String createdContainerId,
                                 @Nullable DockerAgentApplication createdAgentApplication) {
      myRemovedContainerId = removedContainerId;
      myCreatedContainerId = createdContainerId;
      myCreatedAgentApplication = createdAgentApplication;
    }

    public @Nullable String getRemovedContainerId() {
      return myRemovedContainerId;
    }

    public @Nullable String getCreatedContainerId() {
      return myCreatedContainerId;
    }

    public @Nullable DockerAgentApplication getCreatedAgentApplication() {
      return myCreatedAgentApplication;
    }
  }
}
