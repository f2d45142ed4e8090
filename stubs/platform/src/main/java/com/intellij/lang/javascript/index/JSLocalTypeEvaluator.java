// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.psi.PsiElement;

/** Evaluates types within a file, without indexes. */
public final class JSLocalTypeEvaluator {
  private JSLocalTypeEvaluator() {
  }

  /** The type of what an unqualified reference resolves to in its file; null when it resolves to nothing typed. */
  public static JSType evaluateTypeLocally(JSExpression expression) {
    PsiElement resolved = expression instanceof JSReferenceExpression ? ((JSReferenceExpression)expression).resolve() : null;
    return resolved instanceof JSTypeOwner ? ((JSTypeOwner)resolved).getJSType() : null;
  }
}
