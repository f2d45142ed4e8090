// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

/** A search scope made of elements: their subtrees. */
public class LocalSearchScope extends SearchScope {
  private final PsiElement[] myScope;

  public LocalSearchScope(PsiElement element) {
    this(new PsiElement[]{element});
  }

  public LocalSearchScope(PsiElement[] scope) {
    myScope = scope;
  }

  public PsiElement[] getScope() {
    return myScope;
  }
}
