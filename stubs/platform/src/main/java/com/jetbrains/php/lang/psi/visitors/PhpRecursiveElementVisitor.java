// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.visitors;

import com.intellij.psi.PsiElement;

/** Visits an element and then, depth first, every element below it. */
public abstract class PhpRecursiveElementVisitor extends PhpElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) child.accept(this);
  }
}
