// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.config;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

/** The project's PHP settings. */
@Service(Service.Level.PROJECT)
public final class PhpProjectConfigurationFacade {
  private volatile PhpLanguageLevel myLanguageLevel = PhpLanguageLevel.DEFAULT;

  public static PhpProjectConfigurationFacade getInstance(Project project) {
    return project.getService(PhpProjectConfigurationFacade.class);
  }

  public PhpLanguageLevel getLanguageLevel() {
    return myLanguageLevel;
  }

  public void setLanguageLevel(PhpLanguageLevel languageLevel) {
    myLanguageLevel = languageLevel;
  }
}
