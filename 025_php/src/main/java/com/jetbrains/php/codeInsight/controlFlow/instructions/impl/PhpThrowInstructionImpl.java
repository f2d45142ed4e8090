/*
 * Models a throw: anchored at the throw expression and holding the thrown value apart, it inherits
 * catch handling. Each catch host passed in becomes an extra successor next to the one straight-on
 * successor, and each such host gets this instruction as a predecessor.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpThrowInstruction;

import java.util.Collection;

/** A throw; the catch clauses around it are among its successors. */
public class PhpThrowInstructionImpl extends PhpCatchableInstructionImpl implements PhpThrowInstruction {
  private final PsiElement myArgument;

  public PhpThrowInstructionImpl(PsiElement throwExpression, PsiElement argument, Collection<? extends PhpHostInstruction> catchHosts) {
    super(throwExpression, catchHosts);
    myArgument = argument;
  }

  @Override
  public PsiElement getThrowExpression() {
    // The anchor is the whole throw expression; getArgument gives the thrown value instead.
    return getAnchor();
  }

  @Override
  public PsiElement getArgument() {
    return myArgument;
  }

  @Override
  public boolean process(PhpInstructionProcessor processor) {
    return processor.processThrowInstruction(this);
  }
}
