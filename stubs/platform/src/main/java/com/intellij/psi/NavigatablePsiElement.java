// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** An element that can be opened in an editor. */
public interface NavigatablePsiElement extends PsiElement {
  void navigate(boolean requestFocus);
}
