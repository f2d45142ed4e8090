// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

/** Makes the run configurations of one type. */
public abstract class ConfigurationFactory {
  private final ConfigurationType myType;

  protected ConfigurationFactory(ConfigurationType type) {
    myType = type;
  }

  public ConfigurationType getType() {
    return myType;
  }

  public abstract RunConfiguration createTemplateConfiguration(Project project);
}
