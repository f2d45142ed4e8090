/*
 * Quick fix that deletes the final keyword from the modifier list of the method it was built for,
 * the overridden one, not from the method at the problem's element.
 */
package com.jetbrains.php.lang.inspections.classes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;

/** Removes {@code final} from the method of the super class that another method overrides. */
class PhpMakeMethodNonFinalQuickFix implements LocalQuickFix {
  /**
   * The method to change, fixed at construction; the descriptor does not choose it.
   */
  private final Method myMethod;

  public PhpMakeMethodNonFinalQuickFix(Method method) {
    myMethod = method;
  }

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.make.method.non.final");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    // Looks for a final token among the children of the method's modifier list; without one the
    // method is left alone.
    PsiElement keyword = PhpPsiUtil.getChildOfType(PsiTreeUtil.getChildOfType(myMethod, PhpModifierList.class), PhpTokenTypes.kwFINAL);
    // A null token type is passed here, unlike the comma used when parameters are removed.
    if (keyword != null) PhpCodeEditUtil.removeStatementWithDelivery(keyword, null);
  }
}
