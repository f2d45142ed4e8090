/*
 * Supplies and runs the before-run task that prepares the Docker side of a debug configuration.
 * createTask asks the adapter factory found for the configuration for a request and wraps it in a
 * task. executeTask later hands that task the configuration's project and the execution
 * environment, and the platform receives the task's boolean result.
 */
package com.intellij.docker.debug;

import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.remoteDebug.RemoteServerRequest;
import com.intellij.docker.remoteDebug.RemoteServerRequestAdapterFactory;
import com.intellij.execution.BeforeRunTaskProvider;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the Docker before-run tasks of debug configurations, and runs them before the debugger
 * starts.
 */
public final class DockerBeforeRunTaskProvider extends BeforeRunTaskProvider<DockerBeforeRunTask> {
  /**
   * This shared key names the provider to the platform and is also what getInstance looks it up
   * by, so both uses must refer to this one object.
   */
  public static final Key<DockerBeforeRunTask> ID = Key.create("DockerBeforeRunTask");

  public static @NotNull DockerBeforeRunTaskProvider getInstance(@NotNull Project project) {
    // The cast succeeds only when the provider registered under ID is of this class.
    return (DockerBeforeRunTaskProvider)BeforeRunTaskProvider.getProvider(project, ID);
  }

  @Override
  public Key<DockerBeforeRunTask> getId() {
    return ID;
  }

  @Override
  public String getName() {
    return DockerBundle.message("DockerBeforeRunTaskProvider.name");
  }

  /**
   * A task carrying the request of the adapter factory that serves the configuration; null when no
   * registered factory serves it.
   */
  @Override
  public @Nullable DockerBeforeRunTask createTask(@NotNull RunConfiguration configuration) {
    RemoteServerRequestAdapterFactory factory = RemoteServerRequestAdapterFactory.findForConfiguration(configuration);
    // Either step can produce null: no factory serves the configuration, or the factory's adapter
    // is null. Both cases end with no task.
    RemoteServerRequest request = factory == null ? null : factory.createAdapter();
    return request == null ? null : new DockerBeforeRunTask(request);
  }

  @Override
  public boolean executeTask(DataContext context, RunConfiguration configuration, ExecutionEnvironment environment, DockerBeforeRunTask task) {
    // The task alone decides whether the run goes on; the data context is not used.
    return task.execute(configuration.getProject(), environment);
  }
}
