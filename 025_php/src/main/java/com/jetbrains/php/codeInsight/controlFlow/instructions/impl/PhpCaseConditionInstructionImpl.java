package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;

/**
 * The true branch of a case: the switch argument equals the case argument. It goes straight on to the instruction
 * where the case's statements begin, which the builder lays out later with the other bodies.
 */
public class PhpCaseConditionInstructionImpl extends PhpBaseCaseConditionInstructionImpl {
  private final PhpInstructionImpl myCaseStatementBegin;

  public PhpCaseConditionInstructionImpl(PsiElement caseArgument, PsiElement switchArgument, PhpInstructionImpl caseStatementBegin) {
    super(caseArgument, switchArgument, true);
    myCaseStatementBegin = caseStatementBegin;
    // Joined at construction, so the body's first instruction is this branch's successor before
    // the body is laid out.
    join(caseStatementBegin);
  }

  public PhpInstructionImpl getCaseStatementBegin() {
    return myCaseStatementBegin;
  }
}
