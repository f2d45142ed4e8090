/*
 * Quick fix that deletes the static keyword from the method enclosing the problem's element; it
 * keeps no state, so one shared instance serves every report.
 */
package com.jetbrains.php.lang.inspections.classes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;

/** Removes {@code static} from the method. */
class PhpMakeMethodNonStaticQuickFix implements LocalQuickFix {
  /**
   * Holds no state, so this single instance is shared by all problems.
   */
  static final PhpMakeMethodNonStaticQuickFix INSTANCE = new PhpMakeMethodNonStaticQuickFix();

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.make.method.non.static");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    // The element may be the method itself (strict false); outside a method, or with no static
    // token in its modifier list, nothing is changed.
    Method method = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), Method.class, false);
    PsiElement keyword = method == null ? null : PhpPsiUtil.getChildOfType(PsiTreeUtil.getChildOfType(method, PhpModifierList.class), PhpTokenTypes.kwSTATIC);
    if (keyword != null) PhpCodeEditUtil.removeStatementWithDelivery(keyword, null);
  }
}
