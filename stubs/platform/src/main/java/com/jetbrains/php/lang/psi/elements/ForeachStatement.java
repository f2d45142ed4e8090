// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface ForeachStatement extends ControlStatement {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpForeach(this);
    else visitor.visitElement(this);
  }

  /** The iterated expression. */
  PhpPsiElement getArray();

  /** The key variable; null when there is none. */
  Variable getKey();

  Variable getValue();

  default Statement getStatement() {
    return PhpPsiChildren.body(this);
  }
}
