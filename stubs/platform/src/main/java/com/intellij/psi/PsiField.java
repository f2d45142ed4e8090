// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** A field of a class. */
public interface PsiField extends PsiDocCommentOwner, PsiVariable {
  PsiField[] EMPTY_ARRAY = new PsiField[0];
}
