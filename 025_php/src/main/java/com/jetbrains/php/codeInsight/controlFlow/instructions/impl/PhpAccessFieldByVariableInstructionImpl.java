/*
 * An access instruction for a field reached through an object. It keeps the field name and the
 * variable name, while the base class holds the anchor element and the access kind. process hands
 * the instruction to the processor's method for this kind and returns that method's result.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

/** An access of a field through an object expression; the variable's name when the object is a variable. */
public class PhpAccessFieldByVariableInstructionImpl extends PhpAccessInstructionImpl implements PhpAccessFieldByVariableInstruction {
  private final CharSequence myFieldName;
  private final CharSequence myVariableName;

  public PhpAccessFieldByVariableInstructionImpl(CharSequence fieldName, CharSequence variableName, PhpPsiElement anchor, Access access) {
    super(anchor, access);
    myFieldName = fieldName;
    myVariableName = variableName;
  }

  @Override
  public CharSequence getFieldName() {
    return myFieldName;
  }

  @Override
  public CharSequence getVariableName() {
    return myVariableName;
  }

  @Override
  public boolean process(PhpInstructionProcessor processor) {
    return processor.processAccessFieldByVariableInstruction(this);
  }
}
