// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface PhpEchoStatement extends Statement {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpEchoStatement(this);
    else visitor.visitElement(this);
  }

  default PhpPsiElement[] getArguments() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, PhpPsiElement.class).toArray(PhpPsiElement.EMPTY_ARRAY);
  }
}
