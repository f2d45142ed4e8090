// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.impl;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

/** Keeps the project's run configurations in a list, and the selected one. */
public class RunManagerImpl extends RunManager {
  private final Project myProject;
  private final List<RunnerAndConfigurationSettings> mySettings = new ArrayList<>();
  private RunnerAndConfigurationSettings mySelected;

  public RunManagerImpl(Project project) {
    myProject = project;
  }

  public List<RunnerAndConfigurationSettings> getAllSettings() {
    return new ArrayList<>(mySettings);
  }

  public List<RunnerAndConfigurationSettings> getConfigurationSettingsList(ConfigurationType type) {
    List<RunnerAndConfigurationSettings> result = new ArrayList<>();
    for (RunnerAndConfigurationSettings settings : mySettings) {
      if (settings.getConfiguration().getType().getId().equals(type.getId())) result.add(settings);
    }
    return result;
  }

  /**
   * Starts each time from a fresh template made by the factory, unlike IntelliJ's run manager,
   * which copies the project's stored template for that factory, so settings made in that template
   * are not carried over here.
   */
  public RunnerAndConfigurationSettings createConfiguration(String name, ConfigurationFactory factory) {
    RunConfiguration configuration = factory.createTemplateConfiguration(myProject);
    configuration.setName(name);
    return new RunnerAndConfigurationSettingsImpl(configuration);
  }

  /** A configuration made by the first factory of the registered type of the class. */
  @Override
  public RunnerAndConfigurationSettings createConfiguration(String name, Class<? extends ConfigurationType> typeClass) {
    return createConfiguration(name, com.intellij.execution.configurations.ConfigurationTypeUtil.findConfigurationType(typeClass)
      .getConfigurationFactories()[0]);
  }

  @Override
  public List<RunConfiguration> getConfigurationsList(ConfigurationType type) {
    List<RunConfiguration> result = new ArrayList<>();
    for (RunnerAndConfigurationSettings settings : getConfigurationSettingsList(type)) result.add(settings.getConfiguration());
    return result;
  }

  public void addConfiguration(RunnerAndConfigurationSettings settings) {
    if (!mySettings.contains(settings)) mySettings.add(settings);
  }

  public RunnerAndConfigurationSettings findSettings(RunConfiguration configuration) {
    for (RunnerAndConfigurationSettings settings : mySettings) {
      if (settings.getConfiguration() == configuration) return settings;
    }
    return null;
  }

  public RunnerAndConfigurationSettings getSelectedConfiguration() {
    return mySelected;
  }

  public void setSelectedConfiguration(RunnerAndConfigurationSettings settings) {
    mySelected = settings;
  }

  /** The name itself when no configuration of the type has it, else the name with " (2)", " (3)"... */
  @Override
  public String suggestUniqueName(String name, ConfigurationType type) {
    String candidate = name;
    for (int i = 2; isUsed(candidate, type); i++) candidate = name + " (" + i + ")";
    return candidate;
  }

  private boolean isUsed(String name, ConfigurationType type) {
    for (RunnerAndConfigurationSettings settings : type == null ? mySettings : getConfigurationSettingsList(type)) {
      if (name.equals(settings.getName())) return true;
    }
    return false;
  }
}
