// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.List;

public interface MultiassignmentExpression extends AssignmentExpression, ParameterListOwner {
  com.intellij.openapi.util.Condition<com.intellij.psi.PsiElement> INSTANCEOF = element -> element instanceof MultiassignmentExpression;

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpMultiassignmentExpression(this);
    else visitor.visitElement(this);
  }

  /** The variables assigned by {@code list(...)} or {@code [...]}. */
  List<PhpPsiElement> getVariables();

  @Override
  PhpPsiElement getValue();
}
