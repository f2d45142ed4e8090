/*
 * The single-successor edge shared by most instructions: join overwrites it, replaceSuccessor
 * redirects it only when it matches, and getSuccessors exposes it as an empty or a one-element
 * list.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;

import java.util.Collection;
import java.util.List;

/** An instruction with at most one successor: the flow goes straight on. */
public class PhpLinearInstructionImpl extends PhpInstructionImpl {
  protected PhpInstructionImpl mySuccessor;

  public PhpLinearInstructionImpl(PsiElement anchor) {
    super(anchor);
  }

  @Override
  protected void addSuccessor(PhpInstructionImpl successor) {
    // A second join replaces the earlier successor rather than adding another one.
    mySuccessor = successor;
  }

  @Override
  public void replaceSuccessor(PhpInstructionImpl oldSuccessor, PhpInstructionImpl newSuccessor) {
    if (mySuccessor == oldSuccessor) mySuccessor = newSuccessor;
  }

  @Override
  public Collection<PhpInstruction> getSuccessors() {
    return mySuccessor == null ? List.of() : List.of(mySuccessor);
  }
}
