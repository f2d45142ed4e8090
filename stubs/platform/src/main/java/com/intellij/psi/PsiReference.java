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

  /** Renames what the reference's text names; references that can be renamed override it. */
  default PsiElement handleElementRename(String newElementName) {
    throw new UnsupportedOperationException("Reference that cannot be renamed: " + this);
  }

  /** Makes the reference point at the element; references that can be bound override it. */
  default PsiElement bindToElement(PsiElement element) {
    throw new UnsupportedOperationException("Reference that cannot be bound: " + this);
  }

  /** The completion variants at the reference. */
  default Object[] getVariants() {
    return new Object[0];
  }
}
