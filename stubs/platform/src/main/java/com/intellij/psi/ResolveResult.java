// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** One target a reference resolves to. */
public interface ResolveResult {
  ResolveResult[] EMPTY_ARRAY = new ResolveResult[0];

  PsiElement getElement();

  boolean isValidResult();
}
