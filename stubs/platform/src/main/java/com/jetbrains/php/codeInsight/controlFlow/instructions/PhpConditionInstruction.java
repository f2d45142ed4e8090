// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.intellij.psi.PsiElement;

/** The branch taken when the condition has the result: the true or the false branch. */
public interface PhpConditionInstruction extends PhpInstruction {
  PsiElement getCondition();

  boolean getResult();
}
