// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** Points at an element while it stays valid. */
public interface SmartPsiElementPointer<E extends PsiElement> {
  E getElement();
}
