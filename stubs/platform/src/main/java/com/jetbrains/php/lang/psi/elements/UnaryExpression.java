// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface UnaryExpression extends PhpExpression {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpUnaryExpression(this);
    else visitor.visitElement(this);
  }

  default PsiElement getOperation() {
    return PhpPsiChildren.operation(this);
  }

  default PhpPsiElement getValue() {
    return getFirstPsiChild();
  }

  default PhpPsiElement getValue_2() {
    return getValue();
  }
}
