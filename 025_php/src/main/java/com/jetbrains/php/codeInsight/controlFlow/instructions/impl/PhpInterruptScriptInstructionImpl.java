/*
 * An anchorless node for a point where the script stops; it keeps the linear single-successor edge
 * and routes itself to the processor's interrupt-script callback, whose result process returns.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInterruptScriptInstruction;

/** An exit or die: the script ends here. */
public class PhpInterruptScriptInstructionImpl extends PhpLinearInstructionImpl implements PhpInterruptScriptInstruction {
  public PhpInterruptScriptInstructionImpl() {
    super(null);
  }

  @Override
  public boolean process(PhpInstructionProcessor processor) {
    return processor.processInterruptScriptInstruction(this);
  }
}
