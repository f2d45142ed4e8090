/*
 * An access instruction for a field of the class's own object, keeping only the field name; the
 * base class holds the anchor and the access kind. process dispatches to the processor's method
 * for this instruction kind and passes its boolean result back.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldInObjectContextInstruction;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

/** An access of a field of the class itself, through {@code self}, {@code static} or {@code $this}. */
public class PhpAccessFieldInObjectContextInstructionImpl extends PhpAccessInstructionImpl implements PhpAccessFieldInObjectContextInstruction {
  private final CharSequence myFieldName;

  public PhpAccessFieldInObjectContextInstructionImpl(CharSequence fieldName, PhpPsiElement anchor, Access access) {
    super(anchor, access);
    myFieldName = fieldName;
  }

  @Override
  public CharSequence getFieldName() {
    return myFieldName;
  }

  @Override
  public boolean process(PhpInstructionProcessor processor) {
    return processor.processAccessFieldInObjectContextInstruction(this);
  }
}
