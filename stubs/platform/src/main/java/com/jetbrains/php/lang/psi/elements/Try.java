// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface Try extends Statement {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpTry(this);
    else visitor.visitElement(this);
  }

  default Statement getStatement() {
    return PhpPsiChildren.body(this);
  }

  default Catch[] getCatchClauses() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, Catch.class).toArray(new Catch[0]);
  }

  default Finally getFinallyBlock() {
    return PsiTreeUtil.getChildOfType(this, Finally.class);
  }
}
