// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

/** A point where the flow branches: before a condition, a loop, a case or a catch. */
public interface PhpHostInstruction extends PhpInstruction {
}
