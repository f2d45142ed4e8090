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

  /** The variables each element is assigned to: the key and the value, or the variables the value is destructured into. */
  java.util.List<Variable> getVariables();
}
