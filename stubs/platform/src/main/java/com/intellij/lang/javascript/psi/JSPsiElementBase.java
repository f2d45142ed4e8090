// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

/** A declaration that indexes hold: it has a name and may be exported. */
public interface JSPsiElementBase extends JSElement, PsiNamedElement {
  @Override
  String getName();

  /** The dotted name the element is found by; its name when it has no namespace. */
  default String getQualifiedName() {
    return getName();
  }

  /** Renames the element. */
  PsiElement setName(String name);

  /** Whether the element is exported from its module. */
  boolean isExported();

  /** The namespace the element is declared in; null for a global one. */
  default JSQualifiedName getNamespace() {
    return null;
  }
}
