/*
 * Records a return in the flow, anchored at the return statement and carrying the returned
 * expression separately; it has at most one successor and is dispatched to the processor's return
 * callback.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpReturnInstruction;

/** A return, with the value returned. */
public class PhpReturnInstructionImpl extends PhpLinearInstructionImpl implements PhpReturnInstruction {
  private final PsiElement myArgument;

  public PhpReturnInstructionImpl(PsiElement returnStatement, PsiElement argument) {
    super(returnStatement);
    // Kept apart from the anchor, so both the statement and its value can be reached from the
    // instruction.
    myArgument = argument;
  }

  @Override
  public PsiElement getArgument() {
    return myArgument;
  }

  @Override
  public boolean process(PhpInstructionProcessor processor) {
    return processor.processReturnInstruction(this);
  }
}
