package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;

/** The comparison of a switch's argument with a case's value: equal (true) or not (false). */
public class PhpBaseCaseConditionInstructionImpl extends PhpConditionInstructionImpl {
  private final PsiElement mySwitchArgument;

  public PhpBaseCaseConditionInstructionImpl(PsiElement caseArgument, PsiElement switchArgument, boolean result) {
    // The case argument becomes the anchor, so getCondition returns it; the switch argument is
    // kept alongside.
    super(caseArgument, result);
    mySwitchArgument = switchArgument;
  }

  public PsiElement getSwitchArgument() {
    return mySwitchArgument;
  }
}
