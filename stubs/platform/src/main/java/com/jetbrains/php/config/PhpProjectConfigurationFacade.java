// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.config;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

/** The project's PHP settings. */
@Service(Service.Level.PROJECT)
public final class PhpProjectConfigurationFacade {
  private volatile PhpLanguageLevel myLanguageLevel = PhpLanguageLevel.DEFAULT;
  private final Project myProject;

  public PhpProjectConfigurationFacade() {
    this(null);
  }

  public PhpProjectConfigurationFacade(Project project) {
    myProject = project;
  }

  /** The settings kept in the project's workspace (include path, interpreter). */
  public PhpProjectWorkspaceConfiguration.State getProjectConfiguration() {
    return PhpProjectWorkspaceConfiguration.getInstance(myProject).getState();
  }

  /** Changes whenever a project's language level changes; values cached over the level depend on it. */
  public static final com.intellij.openapi.util.SimpleModificationTracker LANGUAGE_LEVEL_CHANGED_MODIFICATION_TRACKER =
    new com.intellij.openapi.util.SimpleModificationTracker();
  public static PhpProjectConfigurationFacade getInstance(Project project) {
    return project.getService(PhpProjectConfigurationFacade.class);
  }

  public PhpLanguageLevel getLanguageLevel() {
    return myLanguageLevel;
  }

  public void setLanguageLevel(PhpLanguageLevel languageLevel) {
    myLanguageLevel = languageLevel;
    LANGUAGE_LEVEL_CHANGED_MODIFICATION_TRACKER.incModificationCount();
  }
}
