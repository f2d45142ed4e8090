// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;

/** A variable declared by an inline {@code @var} doc comment. */
public interface PhpVariableDocDeclarationInstruction extends PhpInstruction {
  CharSequence getVariableName();

  PhpDocVariable getPhpDocVariable();
}
