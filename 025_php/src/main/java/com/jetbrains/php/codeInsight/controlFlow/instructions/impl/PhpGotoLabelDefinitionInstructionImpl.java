package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpGotoLabelDefinitionInstruction;
import com.jetbrains.php.lang.psi.elements.PhpGotoLabel;

/** Where a goto label stands: the gotos to it lead here. */
public class PhpGotoLabelDefinitionInstructionImpl extends PhpLinearInstructionImpl implements PhpGotoLabelDefinitionInstruction {
  /**
   * Anchored at the label, which getLabel casts back. Being linear, it has at most one successor.
   */
  public PhpGotoLabelDefinitionInstructionImpl(PhpGotoLabel label) {
    super(label);
  }

  @Override
  public PhpGotoLabel getLabel() {
    return (PhpGotoLabel)getAnchor();
  }
}
