// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** A reference that may resolve to several targets. */
public interface PsiPolyVariantReference extends PsiReference {
  ResolveResult[] multiResolve(boolean incompleteCode);
}
