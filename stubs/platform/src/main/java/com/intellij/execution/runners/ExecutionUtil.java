// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionManager;
import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;

/**
 * Starts run configurations. The stand-in host starts no processes or debuggers: it schedules the run by telling the
 * project's ExecutionManager.EXECUTION_TOPIC listeners.
 */
public final class ExecutionUtil {
  private ExecutionUtil() {
  }

  public static void runConfiguration(RunnerAndConfigurationSettings settings, Executor executor) {
    Project project = settings.getConfiguration().getProject();
    ExecutionEnvironment environment = new ExecutionEnvironment(executor, settings, project);
    project.getMessageBus().syncPublisher(ExecutionManager.EXECUTION_TOPIC).processStartScheduled(executor.getId(), environment);
  }
}
