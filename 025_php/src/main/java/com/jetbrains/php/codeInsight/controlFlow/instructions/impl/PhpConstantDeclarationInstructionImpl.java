package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.lang.psi.elements.Constant;

/** The declaration of a constant by {@code const} or {@code define()}, after its value was evaluated. */
public class PhpConstantDeclarationInstructionImpl extends PhpLinearInstructionImpl {
  /**
   * Adds no process override, so processors see this through the generic processInstruction.
   */
  public PhpConstantDeclarationInstructionImpl(Constant constant) {
    super(constant);
  }
}
