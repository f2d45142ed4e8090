// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** Visits Java elements by kind. */
public class JavaElementVisitor extends PsiElementVisitor {
  public void visitClass(PsiClass aClass) {
    visitElement(aClass);
  }
}
