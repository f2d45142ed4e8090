/*
 * Quick fix that replaces the statement holding the problem element with a throw statement made
 * from the element's text.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;

/** Throws an exception that a statement only creates: {@code new E();} becomes {@code throw new E();}. */
public final class PhpAddThrowBeforeExceptionQuickFix implements LocalQuickFix {
  /**
   * The only instance, since the private constructor allows no others.
   */
  public static final PhpAddThrowBeforeExceptionQuickFix INSTANCE = new PhpAddThrowBeforeExceptionQuickFix();

  private PhpAddThrowBeforeExceptionQuickFix() {
  }

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.add.throw");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    // The problem element is the creating expression, and its parent is the statement around it,
    // which is replaced whole: new E(); becomes throw new E();.
    PsiElement statement = descriptor.getPsiElement().getParent();
    statement.replace(PhpPsiElementFactory.createStatement(project, "throw " + descriptor.getPsiElement().getText() + ";"));
  }
}
