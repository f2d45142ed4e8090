// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** Tells where a declaration is visible. */
public final class JSUseScopeProvider {
  private JSUseScopeProvider() {
  }

  /** The function or block scope a declaration is local to; null for a declaration at the top of its file. */
  public static PsiElement getLexicalScope(PsiElement element) {
    for (PsiElement parent = element.getParent(); parent != null && !(parent instanceof PsiFile); parent = parent.getParent()) {
      if (parent instanceof JSExecutionScope) return parent;
    }
    return null;
  }

  public static PsiElement getLexicalScopeOrFile(PsiElement element) {
    PsiElement scope = getLexicalScope(element);
    return scope != null ? scope : element.getContainingFile();
  }
}
