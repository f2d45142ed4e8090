// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface Global extends Statement {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpGlobal(this);
    else visitor.visitElement(this);
  }

  default Variable[] getVariables() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, Variable.class).toArray(new Variable[0]);
  }
}
