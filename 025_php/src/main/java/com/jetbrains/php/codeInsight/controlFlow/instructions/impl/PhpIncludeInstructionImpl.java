package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.lang.psi.elements.Include;

/** An include or require: the code of another file runs here. */
public class PhpIncludeInstructionImpl extends PhpLinearInstructionImpl {
  /**
   * Adds no process override, so processors see this through processInstruction.
   */
  public PhpIncludeInstructionImpl(Include include) {
    super(include);
  }
}
