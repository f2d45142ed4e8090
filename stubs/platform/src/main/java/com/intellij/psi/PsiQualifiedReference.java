// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** A reference written after a qualifier, such as {@code b} in {@code a.b}. */
public interface PsiQualifiedReference extends PsiReference {
  /** The qualifier, or null when the reference has none. */
  PsiElement getQualifier();
}
