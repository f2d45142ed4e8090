// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

/** An access of a field through a variable, such as {@code $a->b}. */
public interface PhpAccessFieldByVariableInstruction extends PhpAccessInstruction {
  CharSequence getFieldName();

  CharSequence getVariableName();

  /** The field reference accessed. */
  default com.jetbrains.php.lang.psi.elements.FieldReference getFieldReference() {
    return (com.jetbrains.php.lang.psi.elements.FieldReference)getAnchor();
  }
}
