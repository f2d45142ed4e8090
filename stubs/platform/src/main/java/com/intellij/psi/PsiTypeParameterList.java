// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** The type parameters of a declaration. */
public interface PsiTypeParameterList extends PsiElement {
  PsiTypeParameter[] getTypeParameters();
}
