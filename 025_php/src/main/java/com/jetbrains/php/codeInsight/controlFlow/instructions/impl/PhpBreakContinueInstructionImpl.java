package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpBreakContinueInstruction;
import com.jetbrains.php.lang.psi.elements.Statement;

/** A break or continue, anchored at the loop or switch it leaves; null when it leaves none. */
public class PhpBreakContinueInstructionImpl extends PhpLinearInstructionImpl implements PhpBreakContinueInstruction {
  public PhpBreakContinueInstructionImpl(Statement statement) {
    // The statement may be null, for a break or continue that leaves no loop or switch.
    super(statement);
  }

  @Override
  public Statement getStatement() {
    // Null when the instruction was built with no statement.
    return (Statement)getAnchor();
  }

  @Override
  public boolean process(PhpInstructionProcessor processor) {
    return processor.processBreakContinueInstruction(this);
  }
}
