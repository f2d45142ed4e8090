// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.List;

public interface PhpMatchExpression extends PhpExpression {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpMatchExpression(this);
    else visitor.visitElement(this);
  }

  default List<PhpMatchArm> getMatchArms() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, PhpMatchArm.class);
  }

  default PhpExpression getArgument() {
    PhpPsiElement argument = PhpPsiChildren.firstExpression(this);
    return argument instanceof PhpExpression ? (PhpExpression)argument : null;
  }

  default PhpDefaultMatchArm getDefaultMatchArm() {
    return PsiTreeUtil.getChildOfType(this, PhpDefaultMatchArm.class);
  }
}
