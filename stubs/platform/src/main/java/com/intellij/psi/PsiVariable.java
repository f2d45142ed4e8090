// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** A field, parameter or local variable. */
public interface PsiVariable extends PsiModifierListOwner, PsiNamedElement {
  PsiType getType();
}
