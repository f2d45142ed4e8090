package com.jetbrains.php.tools.quality;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;

/** The settings page of a quality tool, named after the tool. */
public abstract class QualityToolConfigurableList<C extends QualityToolConfiguration> implements Configurable {
  protected QualityToolConfigurableList(Project project, QualityToolType<C> type, String initialConfigurationName) {
  }

  /**
   * The tool type whose display name titles this page.
   */
  protected abstract QualityToolType getQualityToolType();

  @Override
  public String getDisplayName() {
    // The page is titled with the tool type's display name.
    return getQualityToolType().getDisplayName();
  }
}
