// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** A method or constructor. */
public interface PsiMethod extends PsiDocCommentOwner {
  PsiMethod[] EMPTY_ARRAY = new PsiMethod[0];

  /** The return type; null for a constructor. */
  PsiType getReturnType();

  default boolean isConstructor() {
    return getReturnType() == null;
  }

  default PsiParameterList getParameterList() {
    return PsiParameterList.of(this);
  }
}
