// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** A place where the parser found a syntax error. */
public interface PsiErrorElement extends PsiElement {
  String getErrorDescription();
}
