// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

/** A use or definition of a constant by name. */
public interface PhpAccessConstantInstruction extends PhpAccessInstruction {
  CharSequence getConstantName();
}
