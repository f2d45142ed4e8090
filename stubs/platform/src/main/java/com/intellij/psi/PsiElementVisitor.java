// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

/** Visits PSI elements; subclasses override what they look at. */
public abstract class PsiElementVisitor {
  public void visitElement(@NotNull PsiElement element) {
  }

  public void visitComment(@NotNull PsiComment comment) {
    visitElement(comment);
  }

  public void visitFile(@NotNull PsiFile file) {
    visitElement(file);
  }

  /** A visitor that does nothing. */
  public static final PsiElementVisitor EMPTY_VISITOR = new PsiElementVisitor() {
  };
}
