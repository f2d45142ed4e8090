// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface PhpEmpty extends PhpExpression {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpEmpty(this);
    else visitor.visitElement(this);
  }

  default PhpExpression[] getVariables() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, PhpExpression.class).toArray(new PhpExpression[0]);
  }
}
