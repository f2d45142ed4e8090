// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** An element with a fully qualified name. */
public interface PsiQualifiedNamedElement extends PsiNamedElement {
  String getQualifiedName();
}
