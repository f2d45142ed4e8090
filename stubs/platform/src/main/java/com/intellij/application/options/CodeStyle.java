// Stand-in of the host's API, written from this project's callers.
package com.intellij.application.options;

import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.CodeStyleSettings;

public final class CodeStyle {
  private CodeStyle() {
  }

  /** The project's code style settings, a project service. */
  public static CodeStyleSettings getSettings(Project project) {
    return project.getService(CodeStyleSettings.class);
  }
}
