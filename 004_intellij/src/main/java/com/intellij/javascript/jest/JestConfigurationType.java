/*
 * Registers Jest as a kind of run configuration with its id and the display name "Jest". Its
 * single factory makes template configurations that are JestRunConfiguration instances named
 * "Jest".
 */
package com.intellij.javascript.jest;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/** The Jest run configuration type: its one factory makes Jest run configurations. */
public final class JestConfigurationType implements ConfigurationType {
  /**
   * One factory per type instance; getConfigurationFactories wraps this same object in a new array
   * on each call, so every caller gets the same factory.
   */
  private final ConfigurationFactory myFactory = new ConfigurationFactory(this) {
    @Override
    public RunConfiguration createTemplateConfiguration(Project project) {
      return new JestRunConfiguration(project, this, "Jest");
    }
  };

  @Override
  public @NotNull String getId() {
    return "JavaScriptTestRunnerJest";
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Jest";
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{myFactory};
  }
}
