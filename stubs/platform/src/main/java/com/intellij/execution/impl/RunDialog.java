// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.impl;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;

/** The dialog editing a run configuration; with no UI here it is confirmed unless the host says otherwise. */
public final class RunDialog {
  private static volatile boolean ourConfirm = !java.awt.GraphicsEnvironment.isHeadless();

  private RunDialog() {
  }

  /** Whether the dialog is confirmed (true) or cancelled (false). */
  public static void setConfirm(boolean confirm) {
    ourConfirm = confirm;
  }

  public static boolean editConfiguration(Project project, RunnerAndConfigurationSettings configuration, String title, Executor executor) {
    return ourConfirm;
  }
}
