// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

/** Visits PSI elements; subclasses override what they look at. */
public abstract class PsiElementVisitor {
  public void visitElement(@NotNull PsiElement element) {
  }

  public void visitFile(@NotNull PsiFile file) {
    visitElement(file);
  }
}
