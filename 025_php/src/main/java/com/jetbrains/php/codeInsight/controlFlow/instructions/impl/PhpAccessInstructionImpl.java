package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

/** The base of the access instructions: the element accessed and how. */
public abstract class PhpAccessInstructionImpl extends PhpLinearInstructionImpl implements PhpAccessInstruction {
  private final Access myAccess;

  protected PhpAccessInstructionImpl(PhpPsiElement anchor, Access access) {
    super(anchor);
    myAccess = access;
  }

  @Override
  public PhpPsiElement getAnchor() {
    // The cast holds because the constructor accepts only a PhpPsiElement as anchor.
    return (PhpPsiElement)super.getAnchor();
  }

  @Override
  public Access getAccess() {
    return myAccess;
  }

  /** Whether the access reads the value, plain or by reference. */
  public boolean isReadOrReadRefAccessLocalAware() {
    // A type test, so every Access that is a ReadOrReadRefAccess counts as a read.
    return myAccess instanceof ReadOrReadRefAccess;
  }

  @Override
  public String toString() {
    // The access is appended to the base text so reads and writes of one element can be told
    // apart.
    return super.toString() + " " + myAccess;
  }
}
