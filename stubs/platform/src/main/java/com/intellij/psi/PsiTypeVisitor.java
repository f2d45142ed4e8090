// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** Visits types by kind. */
public class PsiTypeVisitor<A> {
  public A visitType(PsiType type) {
    return null;
  }

  public A visitClassType(PsiClassType classType) {
    return visitType(classType);
  }

  public A visitArrayType(PsiArrayType arrayType) {
    return visitType(arrayType);
  }
}
