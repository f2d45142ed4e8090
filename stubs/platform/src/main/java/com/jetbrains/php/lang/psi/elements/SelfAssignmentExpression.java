// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface SelfAssignmentExpression extends AssignmentExpression {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpSelfAssignmentExpression(this);
    else visitor.visitElement(this);
  }

  /** The operator token, such as {@code .=}. */
  default PsiElement getOperation() {
    return PhpPsiChildren.operation(this);
  }

  /** The operator, such as {@code .=} or {@code ??=}. */
  default com.intellij.psi.tree.IElementType getOperationType() {
    com.intellij.psi.PsiElement operation = getOperation();
    return operation == null ? null : operation.getNode().getElementType();
  }
}
