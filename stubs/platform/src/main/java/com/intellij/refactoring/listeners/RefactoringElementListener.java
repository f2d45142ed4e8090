// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;

/** Hears that a refactoring moved or renamed an element. */
public interface RefactoringElementListener {
  void elementMoved(PsiElement newElement);

  void elementRenamed(PsiElement newElement);
}
