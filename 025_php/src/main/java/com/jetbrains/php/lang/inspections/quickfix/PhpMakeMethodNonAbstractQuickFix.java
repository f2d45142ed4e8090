/*
 * Quick fix that finds the method around the problem element, looks for the abstract keyword among
 * its modifiers and removes that keyword.
 */
package com.jetbrains.php.lang.inspections.quickfix;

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

/** Removes {@code abstract} from the method. */
public class PhpMakeMethodNonAbstractQuickFix implements LocalQuickFix {
  /**
   * Shared instance; the fix holds no state.
   */
  public static final PhpMakeMethodNonAbstractQuickFix INSTANCE = new PhpMakeMethodNonAbstractQuickFix();

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.make.method.non.abstract");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    Method method = PsiTreeUtil.getParentOfType(element, Method.class, false);
    // Only the method's modifier list is searched for the keyword, not the whole method.
    PsiElement keyword = method == null ? null : PhpPsiUtil.getChildOfType(PsiTreeUtil.getChildOfType(method, PhpModifierList.class), PhpTokenTypes.kwABSTRACT);
    // Removed with no separator token because modifiers are not comma-separated; a method without
    // abstract is left as it is.
    if (keyword != null) PhpCodeEditUtil.removeStatementWithDelivery(keyword, null);
  }
}
