// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution;

import com.intellij.util.messages.Topic;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public final class ExecutionManager {
  public static final Topic<ExecutionListener> EXECUTION_TOPIC = Topic.create("configuration executed", ExecutionListener.class);

  private final com.intellij.openapi.project.Project myProject;

  private ExecutionManager() {
    this(null);
  }

  private ExecutionManager(com.intellij.openapi.project.Project project) {
    myProject = project;
  }

  public static ExecutionManager getInstance(com.intellij.openapi.project.Project project) {
    return project.getService(ExecutionManager.class);
  }

  /**
   * Starts the environment's profile: listeners of {@link #EXECUTION_TOPIC} hear of it, then the profile's state goes to
   * the starter, which runs it and gives what the run tool window shows (null: nothing); once that is shown, the
   * process's output is read.
   */
  public com.intellij.execution.ui.RunContentDescriptor startRunProfile(
    com.intellij.execution.runners.ExecutionEnvironment environment,
    java.util.function.Function<com.intellij.execution.configurations.RunProfileState, com.intellij.execution.ui.RunContentDescriptor> starter)
    throws ExecutionException {
    myProject.getMessageBus().syncPublisher(EXECUTION_TOPIC).processStartScheduled(environment.getExecutor().getId(), environment);
    com.intellij.execution.configurations.RunProfileState state =
      environment.getRunProfile().getState(environment.getExecutor(), environment);
    // The descriptor is shown nowhere here; the platform shows it in the run tool window.
    com.intellij.execution.ui.RunContentDescriptor descriptor = state == null ? null : starter.apply(state);
    if (descriptor != null && descriptor.getProcessHandler() != null) descriptor.getProcessHandler().startNotify();
    return descriptor;
  }
}
