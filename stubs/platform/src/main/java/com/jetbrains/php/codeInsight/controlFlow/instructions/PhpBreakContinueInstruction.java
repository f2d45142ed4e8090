// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.psi.elements.Statement;

/** A break or continue, with the statement it leaves. */
public interface PhpBreakContinueInstruction extends PhpInstruction {
  Statement getStatement();
}
