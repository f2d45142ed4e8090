// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;

/** What is started: a configuration with an executor, in a project. */
public class ExecutionEnvironment implements com.intellij.openapi.Disposable {
  private final Executor myExecutor;
  private final RunnerAndConfigurationSettings mySettings;
  private final Project myProject;
  private com.intellij.execution.configurations.RunProfile myRunProfile;
  private com.intellij.execution.configurations.RunnerSettings myRunnerSettings;

  public ExecutionEnvironment(Executor executor, RunnerAndConfigurationSettings settings, Project project) {
    myExecutor = executor;
    mySettings = settings;
    myProject = project;
  }

  /** An environment that runs the profile with the executor; the runner's settings may be null. */
  public ExecutionEnvironment(com.intellij.execution.configurations.RunProfile runProfile, Executor executor, Project project,
                              com.intellij.execution.configurations.RunnerSettings runnerSettings) {
    this(executor, null, project);
    myRunProfile = runProfile;
    myRunnerSettings = runnerSettings;
  }

  public com.intellij.execution.configurations.RunProfile getRunProfile() {
    return myRunProfile != null ? myRunProfile : mySettings != null ? mySettings.getConfiguration() : null;
  }

  public com.intellij.execution.configurations.RunnerSettings getRunnerSettings() {
    return myRunnerSettings;
  }

  @Override
  public void dispose() {
  }

  public Executor getExecutor() {
    return myExecutor;
  }

  public RunnerAndConfigurationSettings getRunnerAndConfigurationSettings() {
    return mySettings;
  }

  public Project getProject() {
    return myProject;
  }
}
