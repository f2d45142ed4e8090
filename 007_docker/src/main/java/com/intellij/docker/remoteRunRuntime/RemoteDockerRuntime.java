package com.intellij.docker.remoteRunRuntime;

import com.github.dockerjava.api.exception.InternalServerErrorException;
import com.github.dockerjava.api.exception.NotFoundException;
import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerServerRuntimeInstance;
import com.intellij.docker.agent.DockerAgent;
import com.intellij.docker.agent.DockerRepoTag;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.remoteServer.util.AgentTaskExecutor;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.util.concurrent.CompletionException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Docker connection used outside the services view, e.g. by remote interpreters: its
 * configuration and, while it is connected, its agent.
 */
public class RemoteDockerRuntime {
  /**
   * Fixed for the runtime's life; the connection is looked up on each call, so the runtime follows
   * reconnects.
   */
  private final DockerCloudConfiguration myConfiguration;
  private final Project myProject;

  protected RemoteDockerRuntime(@NotNull DockerCloudConfiguration configuration, @Nullable Project project) {
    myConfiguration = configuration;
    myProject = project;
  }

  public static @Nullable RemoteDockerRuntime create(@NotNull DockerCloudConfiguration configuration, @Nullable Project project) {
    return new RemoteDockerRuntime(configuration, project);
  }

  public @NotNull DockerCloudConfiguration getConfiguration() {
    return myConfiguration;
  }

  public @Nullable Project getProject() {
    return myProject;
  }

  /**
   * The agent of the open connection; fails when the Docker connection is not open.
   */
  public @NotNull DockerAgent getAgent() {
    return requireConnection().getAgent();
  }

  public @NotNull AgentTaskExecutor getAgentExecutor() {
    DockerServerRuntimeInstance connection = DockerServerRuntimeInstance.findConnected(myConfiguration);
    // With no open connection a fresh executor is used; a task that calls getAgent() then fails
    // with IllegalStateException.
    return connection == null ? new AgentTaskExecutor() : connection.getAgentTaskExecutor();
  }

  /**
   * Runs the task on the agent; Docker's "not found" comes out as a {@link WrappedNotFoundException},
   * its internal server error as a {@link WrappedInternalServerErrorException}.
   */
  public <T> T executeAgentTask(@NotNull Computable<T> task) throws ServerRuntimeException {
    try {
      return getAgentExecutor().execute(task);
    }
    catch (ServerRuntimeException e) {
      // A failure from join() arrives inside a CompletionException; one level is unwrapped so that
      // Docker's own exception is tested.
      Throwable cause = e.getCause() instanceof CompletionException ? e.getCause().getCause() : e.getCause();
      if (cause instanceof NotFoundException) throw new WrappedNotFoundException(cause);
      if (cause instanceof InternalServerErrorException) throw new WrappedInternalServerErrorException(cause);
      // Any other cause is rethrown unchanged.
      throw e;
    }
  }

  /**
   * Pulls the image and waits until the pull ends.
   */
  public void pullImage(@NotNull String imageTag) throws ServerRuntimeException {
    // join() keeps the task open until the pull ends; a failed pull surfaces through
    // executeAgentTask like any other agent error.
    executeAgentTask(() -> getAgent().asyncPullImage(DockerRepoTag.fromString(imageTag).toAgentRepositoryConfig()).join());
  }

  private DockerServerRuntimeInstance requireConnection() {
    DockerServerRuntimeInstance connection = DockerServerRuntimeInstance.findConnected(myConfiguration);
    // The API URL in the message tells which connection is missing.
    if (connection == null) throw new IllegalStateException("Docker is not connected: " + myConfiguration.getApiUrl());
    return connection;
  }
}
