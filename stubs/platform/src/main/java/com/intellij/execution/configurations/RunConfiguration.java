// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public interface RunConfiguration extends RunProfile {
  @Override
  String getName();

  void setName(String name);

  ConfigurationFactory getFactory();

  Project getProject();

  default ConfigurationType getType() {
    return getFactory().getType();
  }

  /** The steps run before this configuration, in order. */
  java.util.List<com.intellij.execution.BeforeRunTask<?>> getBeforeRunTasks();

  void setBeforeRunTasks(java.util.List<com.intellij.execution.BeforeRunTask<?>> tasks);
}
