// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface TernaryExpression extends PhpExpression {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpTernaryExpression(this);
    else visitor.visitElement(this);
  }

  default PhpPsiElement getCondition() {
    return getFirstPsiChild();
  }

  /** The value when the condition holds; null in the short form {@code a ?: b}. */
  default PhpPsiElement getTrueVariant() {
    if (isShort()) return null;
    PhpPsiElement condition = getCondition();
    return condition == null ? null : condition.getNextPsiSibling();
  }

  default PhpPsiElement getFalseVariant() {
    PhpPsiElement last = null;
    for (PsiElement child : getChildren()) if (child instanceof PhpPsiElement) last = (PhpPsiElement)child;
    return last == getCondition() ? null : last;
  }

  /** Whether it is written {@code a ?: b}. */
  default boolean isShort() {
    int operands = 0;
    for (PsiElement child : getChildren()) if (child instanceof PhpPsiElement) operands++;
    return operands == 2;
  }
}
