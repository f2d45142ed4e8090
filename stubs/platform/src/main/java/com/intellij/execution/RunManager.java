// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution;

import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.openapi.project.Project;

/** The run configurations of a project; the project's service is a RunManagerImpl. */
public abstract class RunManager {
  public static RunManager getInstance(Project project) {
    return project.getService(RunManagerImpl.class);
  }

  /**
   * Each method below throws UnsupportedOperationException here unless a subclass overrides it,
   * whereas the platform's RunManager leaves these operations to its implementation.
   */
  public RunnerAndConfigurationSettings createConfiguration(String name, com.intellij.execution.configurations.ConfigurationFactory factory) {
    throw new UnsupportedOperationException("configurations are made by RunManagerImpl");
  }

  public void addConfiguration(RunnerAndConfigurationSettings settings) {
    throw new UnsupportedOperationException("configurations are kept by RunManagerImpl");
  }

  public void setSelectedConfiguration(RunnerAndConfigurationSettings settings) {
    throw new UnsupportedOperationException("configurations are kept by RunManagerImpl");
  }

  public String suggestUniqueName(String name, com.intellij.execution.configurations.ConfigurationType type) {
    throw new UnsupportedOperationException("configurations are kept by RunManagerImpl");
  }

  public RunnerAndConfigurationSettings createConfiguration(String name,
                                                            Class<? extends com.intellij.execution.configurations.ConfigurationType> typeClass) {
    throw new UnsupportedOperationException("configurations are made by RunManagerImpl");
  }

  public java.util.List<RunnerAndConfigurationSettings> getConfigurationSettingsList(com.intellij.execution.configurations.ConfigurationType type) {
    throw new UnsupportedOperationException("configurations are kept by RunManagerImpl");
  }

  public java.util.List<com.intellij.execution.configurations.RunConfiguration> getConfigurationsList(
    com.intellij.execution.configurations.ConfigurationType type) {
    throw new UnsupportedOperationException("configurations are kept by RunManagerImpl");
  }
}
