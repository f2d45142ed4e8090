// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

/** An {@code exit} or {@code die}: the script ends here. */
public interface PhpInterruptScriptInstruction extends PhpInstruction {
}
