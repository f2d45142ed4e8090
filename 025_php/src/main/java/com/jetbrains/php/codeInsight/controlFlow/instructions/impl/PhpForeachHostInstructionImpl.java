package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;

import java.util.ArrayList;
import java.util.List;

/** The host of a foreach loop: the next element or the end; it knows the instructions the loop exits to. */
public class PhpForeachHostInstructionImpl extends PhpLoopHostInstructionImpl {
  /**
   * Starts with room for one exit; the builder may add more.
   */
  private final List<PhpInstruction> myOutInstructions = new ArrayList<>(1);

  public PhpForeachHostInstructionImpl(ForeachStatement foreachStatement) {
    super(foreachStatement);
  }

  /** The instructions the flow goes on with after the loop; the builder fills the list. */
  public List<PhpInstruction> getOutInstructions() {
    // This is the live list, not a copy, so edits by callers change this instruction.
    return myOutInstructions;
  }
}
