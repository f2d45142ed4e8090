// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface ArrayHashElement extends PhpPsiElement {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpArrayHashElement(this);
    else visitor.visitElement(this);
  }

  default PhpPsiElement getKey() {
    return getFirstPsiChild();
  }

  default PhpPsiElement getValue() {
    PhpPsiElement key = getKey();
    return key == null ? null : key.getNextPsiSibling();
  }

  default com.intellij.psi.PsiElement getValue_2() {
    return getValue();
  }
}
