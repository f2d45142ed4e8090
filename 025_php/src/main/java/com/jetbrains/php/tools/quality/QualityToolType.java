package com.jetbrains.php.tools.quality;

import com.intellij.openapi.project.Project;

/** A kind of external quality tool: its name, the inspection that runs it, its settings and the files it skips. */
public abstract class QualityToolType<C extends QualityToolConfiguration> {
  /**
   * Also the title of the tool's settings page.
   */
  public abstract String getDisplayName();

  /** The short name of the tool's inspection. */
  public abstract String getInspectionId();

  public abstract QualityToolProjectConfiguration<C> getProjectConfiguration(Project project);

  /**
   * The files this tool is not run on in the project.
   */
  public abstract QualityToolBlackList getQualityToolBlackList(Project project);
}
