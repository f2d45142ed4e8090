// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** Visits an element and then all its descendants. */
public class PsiRecursiveElementVisitor extends PsiElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) child.accept(this);
  }

  @Override
  public void visitFile(PsiFile file) {
    visitElement(file);
  }
}
