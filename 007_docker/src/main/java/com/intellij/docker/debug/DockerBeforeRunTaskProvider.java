package com.intellij.docker.debug;

import com.intellij.docker.remoteDebug.RemoteServerRequest;
import com.intellij.docker.remoteDebug.RemoteServerRequestAdapterFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the Docker before-run tasks of a project's debug configurations.
 */
public final class DockerBeforeRunTaskProvider {
  public static final Key<DockerBeforeRunTask> ID = Key.create("DockerBeforeRunTask");

  public static @NotNull DockerBeforeRunTaskProvider getInstance(@NotNull Project project) {
    return project.getService(DockerBeforeRunTaskProvider.class);
  }

  /**
   * A task carrying the request of the adapter factory that serves the configuration; null when no
   * registered factory serves it.
   */
  public @Nullable DockerBeforeRunTask createTask(@NotNull RunConfiguration configuration) {
    RemoteServerRequestAdapterFactory factory = RemoteServerRequestAdapterFactory.findForConfiguration(configuration);
    RemoteServerRequest request = factory == null ? null : factory.createAdapter();
    return request == null ? null : new DockerBeforeRunTask(request);
  }
}
