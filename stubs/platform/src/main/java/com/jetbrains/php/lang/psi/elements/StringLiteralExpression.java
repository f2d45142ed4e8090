// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

/** A PHP string literal. */
public interface StringLiteralExpression extends PsiElement {
  /** The text between the quotes. */
  String getContents();
}
