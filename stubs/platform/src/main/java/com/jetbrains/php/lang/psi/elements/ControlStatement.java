// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

public interface ControlStatement extends StatementWithArgument {
  com.intellij.openapi.util.Condition<com.intellij.psi.PsiElement> INSTANCEOF = element -> element instanceof ControlStatement;

  /** The condition in the parentheses after the keyword. */
  default PhpPsiElement getCondition() {
    return PhpPsiChildren.firstExpression(this);
  }

  /** The statement the control statement runs. */
  default Statement getStatement() {
    return PhpPsiChildren.body(this);
  }

}
