// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** A type parameter of a class or method. */
public interface PsiTypeParameter extends PsiClass {
  PsiTypeParameter[] EMPTY_ARRAY = new PsiTypeParameter[0];
}
