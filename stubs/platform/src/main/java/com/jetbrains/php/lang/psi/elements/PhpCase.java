// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface PhpCase extends PhpPsiElement {
  com.intellij.openapi.util.Condition<com.intellij.psi.PsiElement> INSTANCEOF = element -> element instanceof PhpCase;

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpCase(this);
    else visitor.visitElement(this);
  }

  /** The value compared; null for {@code default}. */
  default PhpPsiElement getArgument() {
    return PhpPsiChildren.firstExpression(this);
  }

  default Statement getStatement() {
    return PhpPsiChildren.body(this);
  }
}
