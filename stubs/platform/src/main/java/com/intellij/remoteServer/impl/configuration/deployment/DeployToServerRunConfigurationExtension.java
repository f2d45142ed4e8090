// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.impl.configuration.deployment;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.options.SettingsEditor;

/** Adds a tab and command-line changes to the deploy-to-server run configurations it applies to. */
public abstract class DeployToServerRunConfigurationExtension {
  protected abstract String getEditorTitle();

  public abstract boolean isApplicableFor(DeployToServerRunConfiguration configuration);

  public abstract boolean isEnabledFor(DeployToServerRunConfiguration applicableConfiguration, RunnerSettings runnerSettings);

  protected abstract SettingsEditor<DeployToServerRunConfiguration> createEditor(DeployToServerRunConfiguration configuration);

  protected abstract void patchCommandLine(DeployToServerRunConfiguration configuration, RunnerSettings runnerSettings,
                                           GeneralCommandLine cmdLine, String runnerId);
}
