// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

public interface PsiNamedElement extends PsiElement {
  String getName();

  /** Renames the element; elements that can be renamed override this. */
  default PsiElement setName(String name) {
    throw new UnsupportedOperationException("Element that cannot be renamed: " + this);
  }
}
