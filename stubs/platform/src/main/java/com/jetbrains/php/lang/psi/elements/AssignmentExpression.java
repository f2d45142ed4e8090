// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface AssignmentExpression extends PhpExpression {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpAssignmentExpression(this);
    else visitor.visitElement(this);
  }
  Condition<PsiElement> INSTANCEOF = element -> element instanceof AssignmentExpression;

  /** What is assigned to: the first operand. */
  default PhpPsiElement getVariable() {
    return getFirstPsiChild();
  }

  /** The assigned value: the last operand. */
  default PhpPsiElement getValue() {
    PhpPsiElement variable = getVariable();
    return variable == null ? null : variable.getNextPsiSibling();
  }

  default PhpPsiElement getValue_2() {
    return getValue();
  }
}
