// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.psi.elements.PhpClass;

/** The declaration of a class inside the flow. */
public interface PhpClassDeclarationInstruction extends PhpInstruction {
  PhpClass getClassDeclaration();
}
