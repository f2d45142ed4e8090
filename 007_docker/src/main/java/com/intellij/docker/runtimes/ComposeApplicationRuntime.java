/*
 * Base runtime of a compose project in the Docker services tree: it keeps its service runtimes by
 * name, makes a fixed compose status, and resolves the connection compose commands need.
 * Subclasses supply the project name, the compose files and CLI execution. findOrCreateService
 * adds services and childRemoved drops them, and navigation opens the first compose file.
 */
package com.intellij.docker.runtimes;

import com.intellij.docker.DockerIcons;
import com.intellij.docker.compose.cli.AbstractDockerComposeCmdCliBuilder;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import com.intellij.remoteServer.util.CloudNotifier;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runtime of a compose project: its services sit under it, each with its containers; compose
 * commands for the project run through {@link #executeCli}.
 */
public abstract class ComposeApplicationRuntime extends DockerApplicationRuntime implements DockerParentRuntime {
  /**
   * One notifier shared by all compose runtimes.
   */
  static final CloudNotifier COMPOSE_NOTIFIER = new CloudNotifier("Docker Compose");

  /**
   * Sorted by service name and safe for concurrent use, so getAllServiceNames lists names in
   * ascending order, e.g. "db" before "web".
   */
  private final Map<String, ComposeServiceRuntime> myServices = new ConcurrentSkipListMap<>();
  private volatile DeploymentStatus myStatus;

  protected ComposeApplicationRuntime(@NotNull DockerRuntimeContext context, @NotNull String applicationName) {
    super(context, applicationName, null);
  }

  public abstract @NotNull String getComposeProjectName();

  /**
   * The connection compose commands run through; null when there is none.
   */
  protected abstract @Nullable RemoteDockerRuntime getRuntimeHelper() throws ServerRuntimeException;

  public abstract @NotNull CompletableFuture<Void> executeCli(@NotNull AbstractDockerComposeCmdCliBuilder<?> cliBuilder) throws ServerRuntimeException;

  protected abstract @NotNull List<File> getComposeFiles();

  /**
   * Turns a missing connection into a ServerRuntimeException naming the compose project, for
   * callers that cannot go on without one.
   */
  protected final @NotNull RemoteDockerRuntime requireRuntimeHelper() throws ServerRuntimeException {
    RemoteDockerRuntime helper = getRuntimeHelper();
    if (helper == null) {
      throw new ServerRuntimeException("Can't find configuration for compose project `" + getComposeProjectName() + "`");
    }
    return helper;
  }

  public @NotNull List<Path> getComposeFilePaths() {
    return getComposeFiles().stream().map(File::toPath).collect(Collectors.toList());
  }

  /**
   * The runtime of the service, made on first request.
   */
  public @NotNull ComposeServiceRuntime findOrCreateService(@NotNull String serviceName) {
    // The first call stores a new runtime under the name; later calls with that name return the
    // stored one.
    return myServices.computeIfAbsent(serviceName, name -> new ComposeServiceRuntime(this, name));
  }

  public @Nullable ComposeServiceRuntime findService(@NotNull String serviceName) {
    return myServices.get(serviceName);
  }

  public String @NotNull [] getAllServiceNames() {
    return myServices.keySet().toArray(new String[0]);
  }

  /**
   * Services enter the map only through findOrCreateService, so adding a child needs no
   * bookkeeping here.
   */
  @Override
  public void childAdded(@NotNull DockerApplicationRuntime child) {
  }

  @Override
  public void childRemoved(@NotNull DockerApplicationRuntime child) {
    // Removes the entry whose value equals the child; a child that is not one of the services
    // leaves the map unchanged.
    myServices.values().remove(child);
  }

  @Override
  public @NotNull DockerApplicationRuntime asDockerRuntime() {
    return this;
  }

  @Override
  public @Nullable DeploymentStatus getStatus() {
    // Built on the first call from the project name and then kept, so later calls return the same
    // status.
    if (myStatus == null) {
      myStatus = new DeploymentStatus(DockerIcons.DockerCompose, getComposeProjectName(), false);
    }
    return myStatus;
  }

  @Override
  public CloudNotifier getCloudNotifier() {
    return COMPOSE_NOTIFIER;
  }

  /**
   * Opens the project's first compose file.
   */
  @Override
  protected @Nullable DockerRuntimeNavigatable computeRuntimeNavigatable(@NotNull Project project) {
    List<File> files = getComposeFiles();
    // With no compose files, or when the first one is not in the local file system, there is
    // nothing to open and null is returned.
    VirtualFile file = files.isEmpty() ? null : LocalFileSystem.getInstance().findFileByIoFile(files.get(0));
    return file == null ? null : new DockerRuntimeVirtualFileNavigatable(project, file);
  }
}
