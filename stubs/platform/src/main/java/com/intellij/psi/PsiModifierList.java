// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** The modifiers of a declaration. */
public interface PsiModifierList extends PsiElement {
  boolean hasModifierProperty(String name);
}
