// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface PhpYield extends PhpExpression {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpYield(this);
    else visitor.visitElement(this);
  }

  /** The value yielded, after {@code =>} when a key is given. */
  default PhpPsiElement getArgument() {
    PhpPsiElement afterArrow = PhpPsiChildren.after(this, "=>");
    return afterArrow != null ? afterArrow : getFirstPsiChild();
  }
}
