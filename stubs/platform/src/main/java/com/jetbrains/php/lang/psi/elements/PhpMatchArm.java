// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

public interface PhpMatchArm extends PhpPsiElement {

  /** The expression after {@code =>}. */
  default PhpExpression getBodyExpression() {
    PhpExpression last = null;
    for (PsiElement child : getChildren()) if (child instanceof PhpExpression) last = (PhpExpression)child;
    return last;
  }

  /** The conditions before {@code =>}. */
  default java.util.List<PhpExpression> getConditions() {
    java.util.List<PhpExpression> conditions = new java.util.ArrayList<>();
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if ("=>".equals(child.getText())) break;
      if (child instanceof PhpExpression) conditions.add((PhpExpression)child);
    }
    return conditions;
  }
}
