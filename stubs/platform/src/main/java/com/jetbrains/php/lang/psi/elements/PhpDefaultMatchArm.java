// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

public interface PhpDefaultMatchArm extends PhpPsiElement {

  /** What the arm gives: the expression after {@code =>}. */
  default PhpExpression getBodyExpression() {
    PhpPsiElement body = PhpPsiChildren.after(this, "=>");
    return body instanceof PhpExpression ? (PhpExpression)body : null;
  }
}
