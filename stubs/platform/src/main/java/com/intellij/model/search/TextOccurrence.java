// Stand-in of the host's API, written from this project's callers.
package com.intellij.model.search;

import com.intellij.psi.PsiElement;

/** A found word: the element holding it and the offset in that element. */
public interface TextOccurrence {
  PsiElement getElement();

  int getOffsetInElement();

  static TextOccurrence of(PsiElement element, int offsetInElement) {
    return new TextOccurrence() {
      @Override
      public PsiElement getElement() {
        return element;
      }

      @Override
      public int getOffsetInElement() {
        return offsetInElement;
      }
    };
  }
}
