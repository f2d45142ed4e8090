package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.annotator.PhpDeleteElementQuickFix;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;

/** Match arms with a condition another arm already has; its quick fix deletes a condition. */
public abstract class PhpDuplicateMatchConditionInspection extends PhpInspection {
  /** Deletes the condition with its comma; the whole arm, with its comma, when the condition is the arm's only one. */
  public static LocalQuickFix getDeleteElementFix(PsiElement condition, String text) {
    PsiElement parent = condition.getParent();
    // Deleting an arm's only condition would leave "=> result" alone, so the whole arm goes. The
    // comma is removed with either.
    PsiElement deleted = parent instanceof PhpMatchArm && ((PhpMatchArm)parent).getConditions().size() == 1 ? parent : condition;
    return new PhpDeleteElementQuickFix(deleted, text, PhpTokenTypes.opCOMMA);
  }
}
