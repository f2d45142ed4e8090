// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.psi.elements.Statement;

/** A break or continue, with the statement it leaves. */
public interface PhpBreakContinueInstruction extends PhpInstruction {
  Statement getStatement();

  /**
   * The loop or switch the break or continue jumps out of: the enclosing one, or for {@code break 2;} the one a level
   * further out; null when there is none in the function.
   */
  default Statement getTargetStatement() {
    Statement statement = getStatement();
    String digits = statement.getText().replaceAll("[^0-9]", "");
    int levels = digits.isEmpty() ? 1 : Integer.parseInt(digits);
    for (com.intellij.psi.PsiElement e = statement.getParent(); e != null && !(e instanceof com.jetbrains.php.lang.psi.elements.Function) &&
                                                           !(e instanceof com.intellij.psi.PsiFile); e = e.getParent()) {
      boolean loopOrSwitch = e instanceof com.jetbrains.php.lang.psi.elements.For || e instanceof com.jetbrains.php.lang.psi.elements.ForeachStatement ||
                             e instanceof com.jetbrains.php.lang.psi.elements.While || e instanceof com.jetbrains.php.lang.psi.elements.DoWhile ||
                             e instanceof com.jetbrains.php.lang.psi.elements.PhpSwitch;
      if (loopOrSwitch && --levels == 0) return (Statement)e;
    }
    return null;
  }
}
