package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;

/** The true branch of a case, which also knows where the case's statements begin. */
public class PhpCaseConditionInstructionImpl extends PhpBaseCaseConditionInstructionImpl {
  private final PsiElement myCaseStatementBegin;

  public PhpCaseConditionInstructionImpl(PsiElement caseArgument, PsiElement switchArgument, PsiElement caseStatementBegin) {
    super(caseArgument, switchArgument, true);
    myCaseStatementBegin = caseStatementBegin;
  }

  public PsiElement getCaseStatementBegin() {
    return myCaseStatementBegin;
  }
}
