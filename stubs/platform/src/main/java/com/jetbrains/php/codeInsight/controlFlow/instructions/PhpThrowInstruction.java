// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.intellij.psi.PsiElement;

/** A throw, with the exception thrown. */
public interface PhpThrowInstruction extends PhpInstruction {
  PsiElement getThrowExpression();

  PsiElement getArgument();

  /** The hosts of the catch clauses the instruction's exceptions may go to. */
  java.util.Collection<PhpHostInstruction> getCatchTargets();
}
