// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  PsiElement getElement();

  TextRange getRangeInElement();

  PsiElement resolve();

  default String getCanonicalText() {
    return getRangeInElement().substring(getElement().getText());
  }

  default boolean isReferenceTo(PsiElement element) {
    return resolve() == element;
  }

  default boolean isSoft() {
    return false;
  }
}
