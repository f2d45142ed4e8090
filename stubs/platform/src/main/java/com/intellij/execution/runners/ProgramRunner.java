// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.runners;

import com.intellij.execution.configurations.RunnerSettings;

/** Starts run profiles for an executor; the stand-in host has no runners of its own. */
public interface ProgramRunner<Settings extends RunnerSettings> {
  /** The registered runners (extension "programRunner"). */
  com.intellij.openapi.extensions.ExtensionPointName<ProgramRunner<?>> PROGRAM_RUNNER_EP =
    new com.intellij.openapi.extensions.ExtensionPointName<>("com.intellij.programRunner");

  String getRunnerId();

  boolean canRun(String executorId, com.intellij.execution.configurations.RunProfile profile);

  default Settings createConfigurationData(com.intellij.execution.configurations.ConfigurationInfoProvider settingsProvider) {
    return null;
  }

  void execute(ExecutionEnvironment environment) throws com.intellij.execution.ExecutionException;
}
