package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.config.PhpLanguageLevel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The base of the PHP inspections: local inspections of PHP files, each building a PHP element visitor. */
public abstract class PhpInspection extends LocalInspectionTool {
  /** The lowest PHP language level whose code the inspection is about; null for every level. */
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return null;
  }

  /** Only where the project's PHP language level is at least the inspection's lowest one. */
  @Override
  public boolean isAvailableForFile(@NotNull PsiFile file) {
    PhpLanguageLevel minimum = getMinimumSupportedLanguageLevel();
    // A null minimum makes the inspection available at every level; otherwise the project's level
    // must reach the minimum.
    return minimum == null || PhpLanguageLevel.current(file.getProject()).isAtLeast(minimum);
  }
}
