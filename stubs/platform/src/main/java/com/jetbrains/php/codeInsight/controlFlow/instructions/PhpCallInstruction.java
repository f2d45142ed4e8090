// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.psi.elements.FunctionReference;

/** A call of a function or method. */
public interface PhpCallInstruction extends PhpInstruction {
  FunctionReference getFunctionReference();

  /** The hosts of the catch clauses the instruction's exceptions may go to. */
  java.util.Collection<PhpHostInstruction> getCatchTargets();
}
