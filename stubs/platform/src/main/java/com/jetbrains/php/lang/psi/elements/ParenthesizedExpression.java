// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface ParenthesizedExpression extends PhpExpression {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpParenthesizedExpression(this);
    else visitor.visitElement(this);
  }

  default PhpPsiElement getArgument() {
    return getFirstPsiChild();
  }

  /** The expression inside all the parentheses around it. */
  default PhpPsiElement extract() {
    PhpPsiElement argument = getArgument();
    return argument instanceof ParenthesizedExpression ? ((ParenthesizedExpression)argument).extract() : argument;
  }

  default PhpPsiElement unparenthesize() {
    return extract();
  }
}
