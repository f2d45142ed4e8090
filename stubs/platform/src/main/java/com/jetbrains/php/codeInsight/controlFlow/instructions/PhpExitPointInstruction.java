// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

/** Where the flow of a function or file ends. */
public interface PhpExitPointInstruction extends PhpInstruction {
}
