package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.quickfix.PhpSwitchLanguageLevelQuickFix;

/**
 * The language-level inspection's shared helper. Only the quick-fix factory that other inspections use is here; the
 * inspection's own checks are not written yet.
 */
public final class PhpLanguageLevelInspection {
  private PhpLanguageLevelInspection() {
  }

  /**
   * The fix that switches the project to the given level; null in batch mode, and null when the level is taken from
   * composer.json, where a switch in the settings would be overwritten on the next sync.
   */
  public static LocalQuickFix getSwitchLanguageLevelQuickFix(Project project, PhpLanguageLevel level, boolean syncWithComposer,
                                                             boolean isOnTheFly) {
    // There is also no fix without a project or a level, since there would be nothing to switch.
    if (!isOnTheFly || syncWithComposer || project == null || level == null) return null;
    return PhpSwitchLanguageLevelQuickFix.getInstance(level);
  }
}
