// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface BinaryExpression extends PhpExpression {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpBinaryExpression(this);
    else visitor.visitElement(this);
  }

  default PhpPsiElement getLeftOperand() {
    return getFirstPsiChild();
  }

  default PhpPsiElement getRightOperand() {
    PhpPsiElement left = getLeftOperand();
    return left == null ? null : left.getNextPsiSibling();
  }

  /** The operator token. */
  default PsiElement getOperation() {
    return PhpPsiChildren.operation(this);
  }

  default IElementType getOperationType() {
    PsiElement operation = getOperation();
    return operation == null ? null : operation.getNode().getElementType();
  }
}
