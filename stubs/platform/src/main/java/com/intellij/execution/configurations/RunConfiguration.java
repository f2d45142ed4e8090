// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public interface RunConfiguration {
  String getName();

  void setName(String name);

  ConfigurationFactory getFactory();

  Project getProject();

  default ConfigurationType getType() {
    return getFactory().getType();
  }
}
