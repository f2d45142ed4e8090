// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.text;

import com.intellij.psi.PsiNamedElement;

/** How an element is named to the user. */
public abstract class ElementPresentation {
  public abstract String getName();

  /** A named element by its name, any other by its text. */
  public static ElementPresentation forElement(Object element) {
    return new ElementPresentation() {
      @Override
      public String getName() {
        if (element instanceof PsiNamedElement) return ((PsiNamedElement)element).getName();
        return element instanceof com.intellij.psi.PsiElement ? ((com.intellij.psi.PsiElement)element).getText() : String.valueOf(element);
      }
    };
  }
}
