// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** A reference to a class in Java code, e.g. in an extends list. */
public interface PsiJavaCodeReferenceElement extends PsiElement {
  String getQualifiedName();

  default String getReferenceName() {
    String name = getQualifiedName();
    return name == null ? null : name.substring(name.lastIndexOf('.') + 1);
  }
}
