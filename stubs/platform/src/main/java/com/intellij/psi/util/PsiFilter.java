// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

/** Picks the elements of one class that a comparison looks at, and tells when two of them are the same element. */
public class PsiFilter<T extends PsiElement> {
  private final Class<T> myClass;

  public PsiFilter(Class<T> filter) {
    myClass = filter;
  }

  public Class<T> getFilteredClass() {
    return myClass;
  }

  public boolean accept(T element) {
    return true;
  }

  /** Named elements are the same when their names are; others when their text is. */
  public boolean areEquivalent(T e1, T e2) {
    if (e1 instanceof PsiNamedElement && e2 instanceof PsiNamedElement) {
      return String.valueOf(((PsiNamedElement)e1).getName()).equals(((PsiNamedElement)e2).getName());
    }
    return String.valueOf(e1.getText()).equals(e2.getText());
  }
}
