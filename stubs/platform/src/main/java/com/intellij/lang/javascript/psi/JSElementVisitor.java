// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.psi.PsiElementVisitor;

/** Visits JavaScript PSI; each kind of element has its method, which by default visits it as an element. */
public abstract class JSElementVisitor extends PsiElementVisitor {
  public void visitImportSpecifier(ES6ImportSpecifier importSpecifier) {
    visitElement(importSpecifier);
  }
}
