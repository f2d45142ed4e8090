// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface If extends ControlStatement {
  com.intellij.openapi.util.Condition<com.intellij.psi.PsiElement> INSTANCEOF = element -> element instanceof If;

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpIf(this);
    else visitor.visitElement(this);
  }

  default ElseIf[] getElseIfBranches() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, ElseIf.class).toArray(new ElseIf[0]);
  }

  default Else getElseBranch() {
    return PsiTreeUtil.getChildOfType(this, Else.class);
  }
}
