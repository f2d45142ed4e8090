// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.ui;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;

/** Showing PHP settings and dialogs. */
public final class PhpUiUtil {
  private PhpUiUtil() {
  }

  /** Opens the settings dialog on the page. */
  public static void editConfigurable(Project project, Configurable configurable) {
    ShowSettingsUtil.getInstance().showSettingsDialog(project, configurable.getDisplayName());
  }

  /** Shows the dialog. */
  public static void show(com.intellij.openapi.ui.DialogWrapper dialog) {
    dialog.show();
  }
}
