// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface Finally extends PhpPsiElement {
  com.intellij.openapi.util.Condition<com.intellij.psi.PsiElement> INSTANCEOF = element -> element instanceof Finally;

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpFinally(this);
    else visitor.visitElement(this);
  }

  default Statement getStatement() {
    return PhpPsiChildren.body(this);
  }
}
