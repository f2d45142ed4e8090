// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.options;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

/** Opens the settings dialog; the headless stand-in host has no dialog and only logs the request. */
public class ShowSettingsUtil {
  private static final Logger LOG = Logger.getInstance(ShowSettingsUtil.class);

  public static ShowSettingsUtil getInstance() {
    return ApplicationManager.getApplication().getService(ShowSettingsUtil.class);
  }

  public <T extends Configurable> void showSettingsDialog(Project project, Class<T> configurableClass) {
    LOG.info("settings dialog requested for " + configurableClass.getName());
  }

  /** Opens the settings dialog filtered by the text. */
  public void showSettingsDialog(Project project, String nameToSelect) {
    LOG.info("settings dialog requested for " + nameToSelect);
  }
}
