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

  /** The settings common to all languages, for the file's language. */
  public static com.intellij.psi.codeStyle.CommonCodeStyleSettings getLanguageSettings(com.intellij.psi.PsiFile file, com.intellij.lang.Language language) {
    // Ignores the language; the host gives each language its own settings.
    return file.getProject().getService(com.intellij.psi.codeStyle.CommonCodeStyleSettings.class);
  }

  /** A language's own settings, a project service of the settings class. */
  public static <T> T getCustomSettings(com.intellij.psi.PsiFile file, Class<T> settingsClass) {
    return file.getProject().getService(settingsClass);
  }
}
