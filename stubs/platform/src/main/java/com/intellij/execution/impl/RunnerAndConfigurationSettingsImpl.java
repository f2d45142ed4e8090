// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.impl;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;

public class RunnerAndConfigurationSettingsImpl implements RunnerAndConfigurationSettings {
  private final RunConfiguration myConfiguration;
  private boolean myTemporary;

  public RunnerAndConfigurationSettingsImpl(RunConfiguration configuration) {
    myConfiguration = configuration;
  }

  @Override
  public RunConfiguration getConfiguration() {
    return myConfiguration;
  }

  @Override
  public boolean isTemporary() {
    return myTemporary;
  }

  @Override
  public void setTemporary(boolean temporary) {
    myTemporary = temporary;
  }
}
