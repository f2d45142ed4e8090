/*
 * Quick fix that sets the project's PHP language level to the level given at creation. It changes
 * project configuration, not the file.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;

/** Switches the project's PHP language level to one where the code is valid. */
public final class PhpSwitchLanguageLevelQuickFix implements LocalQuickFix {
  private final PhpLanguageLevel myLevel;

  /**
   * Private constructor; instances come only from getInstance.
   */
  private PhpSwitchLanguageLevelQuickFix(PhpLanguageLevel level) {
    myLevel = level;
  }

  /**
   * Builds a new instance on each call.
   */
  public static PhpSwitchLanguageLevelQuickFix getInstance(PhpLanguageLevel level) {
    return new PhpSwitchLanguageLevelQuickFix(level);
  }

  @Override
  public String getName() {
    // The name shows the target level, while the family name below is the same for every level.
    return PhpBundle.message("quickfix.switch.language.level.to.0", myLevel.getPresentableName());
  }

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.switch.language.level.family");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PhpProjectConfigurationFacade.getInstance(project).setLanguageLevel(myLevel);
  }
}
