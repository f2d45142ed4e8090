// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.visitors;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.elements.FunctionReference;

/** Visits PHP elements by kind; each kind's method falls back to visitElement. */
public abstract class PhpElementVisitor extends PsiElementVisitor {
  public void visitPhpFunctionCall(FunctionReference reference) {
    visitElement(reference);
  }
}
