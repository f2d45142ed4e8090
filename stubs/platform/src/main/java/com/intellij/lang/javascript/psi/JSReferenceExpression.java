// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiPolyVariantReference;

/** A reference to a name: {@code a.b}. */
public interface JSReferenceExpression extends JSExpression, PsiPolyVariantReference {
  /** The expression before the dot; null for an unqualified reference. */
  JSExpression getQualifier();

  /** The qualifier as the stub-safe tree gives it. */
  default JSExpression getQualifier_2() {
    return getQualifier();
  }

  String getReferenceName();
}
