// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

/** Makes and runs one kind of step before run configurations start; registered at "stepsBeforeRunProvider". */
public abstract class BeforeRunTaskProvider<T extends BeforeRunTask<?>> {
  public static final ExtensionPointName<BeforeRunTaskProvider<?>> EP_NAME = new ExtensionPointName<>("com.intellij.stepsBeforeRunProvider");

  public abstract Key<T> getId();

  public abstract String getName();

  public abstract T createTask(RunConfiguration runConfiguration);

  /** Runs the step before the configuration starts in the environment; false stops the start. */
  public abstract boolean executeTask(DataContext context, RunConfiguration configuration, ExecutionEnvironment environment, T task);

  /** The provider of the steps known by the key; null when none is registered. */
  @SuppressWarnings("unchecked")
  public static <T extends BeforeRunTask<?>> BeforeRunTaskProvider<T> getProvider(Project project, Key<T> key) {
    return (BeforeRunTaskProvider<T>)EP_NAME.findFirstSafe(provider -> provider.getId() == key);
  }
}
