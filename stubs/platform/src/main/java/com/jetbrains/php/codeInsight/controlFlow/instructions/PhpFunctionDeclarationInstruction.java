// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.psi.elements.Function;

/** The declaration of a function or closure inside the flow. */
public interface PhpFunctionDeclarationInstruction extends PhpInstruction {
  Function getFunctionDeclaration();
}
