// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;

/** What is started: a configuration with an executor, in a project. */
public class ExecutionEnvironment {
  private final Executor myExecutor;
  private final RunnerAndConfigurationSettings mySettings;
  private final Project myProject;

  public ExecutionEnvironment(Executor executor, RunnerAndConfigurationSettings settings, Project project) {
    myExecutor = executor;
    mySettings = settings;
    myProject = project;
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
