// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

public interface PhpMatchArm extends PhpPsiElement {

  /** The expression after {@code =>}. */
  default PhpExpression getBodyExpression() {
    PhpExpression last = null;
    for (PsiElement child : getChildren()) if (child instanceof PhpExpression) last = (PhpExpression)child;
    return last;
  }
}
