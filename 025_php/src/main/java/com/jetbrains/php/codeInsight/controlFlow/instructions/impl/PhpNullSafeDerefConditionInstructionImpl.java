package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

/** The branch of a {@code ?->} taken when the object is not null (true) or is null (false). */
public class PhpNullSafeDerefConditionInstructionImpl extends PhpConditionInstructionImpl {
  public PhpNullSafeDerefConditionInstructionImpl(PhpPsiElement classReference, boolean result) {
    super(classReference, result);
  }

  /** The object the member is taken from. */
  public PhpPsiElement getClassReference() {
    // Casts the condition back, which the constructor set to the class reference.
    return (PhpPsiElement)getCondition();
  }
}
