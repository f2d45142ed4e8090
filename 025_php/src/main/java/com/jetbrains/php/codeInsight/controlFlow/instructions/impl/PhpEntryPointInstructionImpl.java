/*
 * The anchorless start node of a flow graph with at most one successor; processors meet it through
 * their entry-point callback.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;

/** The first instruction of every flow. */
public class PhpEntryPointInstructionImpl extends PhpLinearInstructionImpl implements PhpEntryPointInstruction {
  public PhpEntryPointInstructionImpl() {
    // A null anchor makes toString print only the number and the class name.
    super(null);
  }

  @Override
  public boolean process(PhpInstructionProcessor processor) {
    return processor.processEntryPointInstruction(this);
  }
}
