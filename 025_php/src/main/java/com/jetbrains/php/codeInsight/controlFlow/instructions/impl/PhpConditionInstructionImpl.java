package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;

/**
 * The start of the branch taken when the condition has the result. The true and the false instruction of one condition
 * know each other; the branch that a short-circuit operator takes without evaluating its right operand knows it.
 */
public class PhpConditionInstructionImpl extends PhpLinearInstructionImpl implements PhpConditionInstruction {
  private final boolean myResult;
  /**
   * Set after construction, since each branch needs the other and neither exists before both are
   * made; null until set.
   */
  private PhpConditionInstructionImpl myInverseInstruction;
  /**
   * Null unless set for a branch of && or ||.
   */
  private PsiElement myShortCircuitRightOperand;

  public PhpConditionInstructionImpl(PsiElement condition, boolean result) {
    super(condition);
    myResult = result;
  }

  @Override
  public PsiElement getCondition() {
    return getAnchor();
  }

  @Override
  public boolean getResult() {
    return myResult;
  }

  public PhpConditionInstructionImpl getInverseInstruction() {
    return myInverseInstruction;
  }

  public void setInverseInstruction(PhpConditionInstructionImpl inverseInstruction) {
    myInverseInstruction = inverseInstruction;
  }

  /** The right operand of the {@code &&} or {@code ||} that this branch evaluates; null for other conditions. */
  public PsiElement getShortCircuitRightOperand() {
    return myShortCircuitRightOperand;
  }

  public void setShortCircuitRightOperand(PsiElement rightOperand) {
    myShortCircuitRightOperand = rightOperand;
  }

  /** A branch is never taken when the condition is the literal of the other result, as the true branch of {@code if (false)}. */
  @Override
  public boolean isUnreachable() {
    PsiElement condition = getCondition();
    while (condition instanceof ParenthesizedExpression) condition = ((ParenthesizedExpression)condition).getArgument();
    // Empty parentheses give a null condition, which is reachable; a true branch is unreachable on
    // a false literal, a false branch on a true literal, and anything else is reachable.
    return condition != null && (myResult ? PhpLangUtil.isFalse(condition) : PhpLangUtil.isTrue(condition));
  }

  @Override
  public boolean process(PhpInstructionProcessor processor) {
    return processor.processConditionInstruction(this);
  }

  @Override
  public String toString() {
    // The result is appended so the true and false instruction of one condition print apart.
    return super.toString() + " " + myResult;
  }
}
