// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** An element whose text may hold code of another language, such as a string literal. */
public interface PsiLanguageInjectionHost extends PsiElement {
  /** Whether code may be injected into the element as it is now. */
  boolean isValidHost();
}
