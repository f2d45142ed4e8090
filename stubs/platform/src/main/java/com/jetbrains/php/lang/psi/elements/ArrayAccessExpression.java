// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface ArrayAccessExpression extends PhpExpression, RWAccess {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpArrayAccessExpression(this);
    else visitor.visitElement(this);
  }

  /** The array being indexed. */
  default PhpPsiElement getValue() {
    return getFirstPsiChild();
  }

  default ArrayIndex getIndex() {
    return PsiTreeUtil.getChildOfType(this, ArrayIndex.class);
  }

  default com.intellij.psi.PsiElement getValue_2() {
    return getValue();
  }
}
