// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

/** A read, write, isset or unset of a variable. */
public interface PhpAccessVariableInstruction extends PhpAccessInstruction {
  PhpAccessVariableInstruction[] EMPTY_ARRAY = new PhpAccessVariableInstruction[0];

  CharSequence getVariableName();
}
