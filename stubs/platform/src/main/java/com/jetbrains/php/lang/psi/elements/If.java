// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface If extends ControlStatement {
  com.intellij.openapi.util.Condition<com.intellij.psi.PsiElement> INSTANCEOF = element -> element instanceof If;

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpIf(this);
    else visitor.visitElement(this);
  }

  default PhpPsiElement getCondition() {
    return PhpPsiChildren.firstExpression(this);
  }

  default Statement getStatement() {
    return PhpPsiChildren.body(this);
  }

  default ElseIf[] getElseIfBranches() {
    return PhpPsiChildren.all(this, ElseIf.class).toArray(new ElseIf[0]);
  }

  default Else getElseBranch() {
    return PhpPsiChildren.first(this, Else.class);
  }
}
