// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface PhpReturn extends StatementWithArgument {
  com.intellij.openapi.util.Condition<com.intellij.psi.PsiElement> INSTANCEOF = element -> element instanceof PhpReturn;

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpReturn(this);
    else visitor.visitElement(this);
  }

  /** The returned expression; null for a bare return. */
  @Override
  default PhpExpression getArgument() {
    PhpPsiElement child = getFirstPsiChild();
    return child instanceof PhpExpression ? (PhpExpression)child : null;
  }
}
