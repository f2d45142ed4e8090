// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.psi.elements.NewExpression;

/** A {@code new} expression, which calls the constructor. */
public interface PhpConstructorCallInstruction extends PhpInstruction {
  NewExpression getNewExpression();

  /** The hosts of the catch clauses the instruction's exceptions may go to. */
  java.util.Collection<PhpHostInstruction> getCatchTargets();
}
