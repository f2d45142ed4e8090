// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;

/** A target of a JavaScript reference. */
public class JSResolveResult extends PsiElementResolveResult {
  public JSResolveResult(PsiElement element) {
    super(element);
  }

  public JSResolveResult(PsiElement element, boolean validResult) {
    super(element, validResult);
  }
}
