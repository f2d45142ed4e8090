package com.jetbrains.php.tools.quality;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * The inspection of an external quality tool. Its problems come from the tool's annotator, which runs the tool on the
 * file; the inspection's own visitor finds nothing.
 */
public abstract class QualityToolValidationInspection extends LocalInspectionTool {
  /** The tool's name, for messages. */
  public abstract String getToolName();

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // Every element is passed over; problems come only through the annotator.
    return PsiElementVisitor.EMPTY_VISITOR;
  }
}
