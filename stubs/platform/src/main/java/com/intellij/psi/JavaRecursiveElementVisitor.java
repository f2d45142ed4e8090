// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** Visits Java elements and all their descendants; classes go to visitClass. */
public class JavaRecursiveElementVisitor extends JavaElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    for (PsiElement child : element.getChildren()) {
      if (child instanceof PsiClass) visitClass((PsiClass)child);
      else child.accept(this);
    }
  }

  @Override
  public void visitFile(PsiFile file) {
    visitElement(file);
  }
}
