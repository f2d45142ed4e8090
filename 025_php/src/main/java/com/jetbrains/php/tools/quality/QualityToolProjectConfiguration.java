package com.jetbrains.php.tools.quality;

import com.intellij.openapi.project.Project;

/** Which of a tool's configurations a project uses. */
public abstract class QualityToolProjectConfiguration<C extends QualityToolConfiguration> {
  /** The configuration the project selected, checked: a configuration without a tool path is refused. */
  public C findSelectedConfiguration(Project project) throws QualityToolValidationException {
    // Validates by default.
    return findSelectedConfiguration(project, true);
  }

  public C findSelectedConfiguration(Project project, boolean validate) throws QualityToolValidationException {
    C configuration = getSelectedConfiguration(project);
    // With validate false, any configuration is returned as it is. No configuration gives null,
    // not an exception.
    if (validate && configuration != null && (configuration.getToolPath() == null || configuration.getToolPath().isEmpty())) {
      throw new QualityToolValidationException("No path of the tool is set");
    }
    return configuration;
  }

  /** The selected configuration, or null when there is none. */
  protected abstract C getSelectedConfiguration(Project project);
}
