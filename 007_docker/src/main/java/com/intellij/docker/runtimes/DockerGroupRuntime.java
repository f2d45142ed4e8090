/*
 * Base for top-level runtime nodes that group other Docker runtimes under a fixed name and icon.
 * The status is built once from these and returned unchanged, and child add/remove notifications
 * are ignored. The nested subclasses each supply a localized name and an icon, and the images
 * group can also ask the agent to pull an image by tag.
 */
package com.intellij.docker.runtimes;

import com.intellij.docker.DockerIcons;
import com.intellij.docker.agent.DockerAgentRepositoryConfig;
import com.intellij.docker.agent.DockerRepoTag;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DockerGroupRuntime extends DockerApplicationRuntime implements DockerParentRuntime {

  /**
   * Built once in the constructor and never replaced; getStatus returns this same object.
   */
  private final DeploymentStatus myStatus;

  public DockerGroupRuntime(@NotNull DockerRuntimeContext context,
                            @NotNull @Nls String groupName,
                            @NotNull Icon groupIcon) {
    // Groups have no parent runtime.
    super(context, groupName, null);
    myStatus = new DeploymentStatus(groupIcon, groupName, false);
  }

  /**
   * Empty: the group keeps no list of children and does nothing when one is added or removed.
   */
  @Override
  public void childAdded(@NotNull DockerApplicationRuntime child) {
  }

  @Override
  public void childRemoved(@NotNull DockerApplicationRuntime child) {
  }

  @Override
  public @NotNull DockerApplicationRuntime asDockerRuntime() {
    return this;
  }

  @Override
  public @Nullable DeploymentStatus getStatus() {
    return myStatus;
  }

  public static class ImagesGroup extends DockerGroupRuntime {

    @Nls
    public static String displayName() {
      return DockerBundle.message("DockerGroupRuntime.ImagesGroup.groupName");
    }

    public static Icon icon() {
      return DockerIcons.ImagesList_2;
    }

    public ImagesGroup(@NotNull DockerRuntimeContext context) {
      super(context, displayName(), icon());
    }

    /**
     * The text is parsed into a repository tag and handled by the overload below.
     */
    public CompletableFuture<BlockingQueue<byte[]>> asyncPullImage(@NotNull String imageTag) {
      return asyncPullImage(DockerRepoTag.fromString(imageTag));
    }

    public CompletableFuture<BlockingQueue<byte[]>> asyncPullImage(@NotNull DockerRepoTag tag) {
      // The tag becomes an agent repository config, and the agent's future, holding a queue of
      // byte chunks, is returned unchanged.
      DockerAgentRepositoryConfig config = tag.toAgentRepositoryConfig();
      return getRuntimeContext().getAgent().asyncPullImage(config);
    }
  }

  public static class ContainersGroup extends DockerGroupRuntime {

    @Nls
    public static String displayName() {
      return DockerBundle.message("DockerGroupRuntime.ContainersGroup.groupName");
    }

    public static Icon icon() {
      return DockerIcons.ContainersList_3;
    }

    public ContainersGroup(@NotNull DockerRuntimeContext context) {
      super(context, displayName(), icon());
    }
  }
}
