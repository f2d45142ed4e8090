/*
 * The Stylelint settings page: the base class builds it and reads and stores the settings through
 * StylelintConfiguration, with fullModeDialog passed on as given.
 */
package com.intellij.lang.css.linter.stylelint;

import com.intellij.lang.javascript.linter.JSLinterConfigurable;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/** The Stylelint settings page. */
public final class StylelintConfigurable extends JSLinterConfigurable<StylelintState> {
  public StylelintConfigurable(@NotNull Project project, boolean fullModeDialog) {
    super(project, StylelintConfiguration.class, fullModeDialog);
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Stylelint";
  }
}
