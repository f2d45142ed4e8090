// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** An extends, implements, throws or permits list. */
public interface PsiReferenceList extends PsiElement {
  enum Role { THROWS_LIST, EXTENDS_LIST, IMPLEMENTS_LIST, EXTENDS_BOUNDS_LIST, PERMITS_LIST }

  Role getRole();

  default PsiJavaCodeReferenceElement[] getReferenceElements() {
    java.util.List<PsiJavaCodeReferenceElement> result = new java.util.ArrayList<>();
    for (PsiElement child : getChildren()) if (child instanceof PsiJavaCodeReferenceElement) result.add((PsiJavaCodeReferenceElement)child);
    return result.toArray(new PsiJavaCodeReferenceElement[0]);
  }
}
