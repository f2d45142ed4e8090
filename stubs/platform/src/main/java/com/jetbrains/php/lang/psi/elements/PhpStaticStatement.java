// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface PhpStaticStatement extends Statement {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpStaticStatement(this);
    else visitor.visitElement(this);
  }

  /** The variables declared, each with its initial value when one is given. */
  default AssignmentExpression[] getDeclarations() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, AssignmentExpression.class).toArray(new AssignmentExpression[0]);
  }
}
