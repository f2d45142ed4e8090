// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

/** An access of a field through a variable, such as {@code $a->b}. */
public interface PhpAccessFieldByVariableInstruction extends PhpAccessInstruction {
  CharSequence getFieldName();

  CharSequence getVariableName();

  /** Whether the other instruction accesses the same field through a variable of the same name. */
  default boolean isSameFieldReference(PhpAccessFieldByVariableInstruction other) {
    return other != null && com.jetbrains.php.lang.PhpLangUtil.equalsVariableNames(getVariableName(), other.getVariableName()) &&
           com.jetbrains.php.lang.PhpLangUtil.equalsFieldNames(getFieldName(), other.getFieldName());
  }

  /** The field reference accessed. */
  default com.jetbrains.php.lang.psi.elements.FieldReference getFieldReference() {
    return (com.jetbrains.php.lang.psi.elements.FieldReference)getAnchor();
  }
}
