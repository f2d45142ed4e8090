package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;

/** The last instruction of every flow: returns, throws and the end of the code lead here. */
public class PhpExitPointInstructionImpl extends PhpLinearInstructionImpl implements PhpExitPointInstruction {
  /**
   * There is no anchor, so getAnchor returns null and toString shows only the number and class
   * name.
   */
  public PhpExitPointInstructionImpl() {
    super(null);
  }

  @Override
  public boolean process(PhpInstructionProcessor processor) {
    return processor.processExitPointInstruction(this);
  }
}
