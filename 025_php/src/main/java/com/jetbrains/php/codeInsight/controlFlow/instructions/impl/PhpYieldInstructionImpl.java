package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpYieldInstruction;

/** A yield of a value, with its key if it has one; anchored at the value. */
public class PhpYieldInstructionImpl extends PhpLinearInstructionImpl implements PhpYieldInstruction {
  private final PsiElement myKey;

  public PhpYieldInstructionImpl(PsiElement key, PsiElement value) {
    // Anchored at the value, so getArgument returns the anchor. The key is kept apart.
    super(value);
    myKey = key;
  }

  @Override
  public PsiElement getKey() {
    return myKey;
  }

  @Override
  public PsiElement getArgument() {
    return getAnchor();
  }

  @Override
  public boolean process(PhpInstructionProcessor processor) {
    return processor.processYieldInstruction(this);
  }
}
