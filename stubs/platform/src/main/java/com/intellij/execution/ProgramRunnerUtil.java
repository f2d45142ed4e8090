// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts run configurations: each start is recorded in order, the configuration's steps before the run are run, and a
 * configuration with a state is started through it.
 */
public final class ProgramRunnerUtil {
  private static final List<RunnerAndConfigurationSettings> ourExecuted = new ArrayList<>();

  private ProgramRunnerUtil() {
  }

  public static synchronized void executeConfiguration(RunnerAndConfigurationSettings settings, Executor executor) {
    ourExecuted.add(settings);
    com.intellij.execution.configurations.RunConfiguration configuration = settings.getConfiguration();
    com.intellij.execution.runners.ExecutionEnvironment environment =
      new com.intellij.execution.runners.ExecutionEnvironment(executor, settings, configuration.getProject());
    // the steps before the run, each through its registered provider; one that fails stops the start
    for (BeforeRunTask<?> task : configuration.getBeforeRunTasks()) {
      if (task.isEnabled() && beforeRunTaskFails(configuration, environment, task)) return;
    }
    try {
      com.intellij.execution.configurations.RunProfileState state = configuration.getState(executor, environment);
      // The result is dropped and no runner is passed; the platform runs through a program runner
      // and shows the run.
      if (state != null) state.execute(executor, null);
    }
    catch (ExecutionException e) {
      com.intellij.openapi.diagnostic.Logger.getInstance(ProgramRunnerUtil.class).warn(e);
    }
  }

  /** True when the step's provider is registered and the step fails. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static boolean beforeRunTaskFails(com.intellij.execution.configurations.RunConfiguration configuration,
                                              com.intellij.execution.runners.ExecutionEnvironment environment, BeforeRunTask<?> task) {
    BeforeRunTaskProvider provider = BeforeRunTaskProvider.getProvider(configuration.getProject(), task.getProviderId());
    return provider != null && !provider.executeTask(dataId -> null, configuration, environment, task);
  }

  public static synchronized List<RunnerAndConfigurationSettings> getExecuted() {
    return new ArrayList<>(ourExecuted);
  }
}
