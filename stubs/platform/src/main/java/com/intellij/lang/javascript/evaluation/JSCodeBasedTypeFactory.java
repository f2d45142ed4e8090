// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.evaluation;

import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.types.JSPsiBasedTypeOfType;
import com.intellij.psi.PsiElement;

/** Makes types that are evaluated from code. */
public final class JSCodeBasedTypeFactory {
  private JSCodeBasedTypeFactory() {
  }

  public static JSPsiBasedTypeOfType getPsiBasedType(PsiElement element, JSEvaluateContext context) {
    return new JSPsiBasedTypeOfType(element, context);
  }
}
