// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.scope;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

/** Takes the declarations a resolve walk meets; returns false to stop the walk. */
public interface PsiScopeProcessor {
  boolean execute(PsiElement element, ResolveState state);
}
