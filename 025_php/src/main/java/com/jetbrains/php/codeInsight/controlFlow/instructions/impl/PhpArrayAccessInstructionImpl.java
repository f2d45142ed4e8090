/*
 * An access instruction for an array element. It keeps the variable name and the index element,
 * while the base class holds the access kind. The constructor takes the anchor as an array access
 * expression, and getAnchor casts the base class's element back to that type. process dispatches
 * to the processor's method for array accesses and returns its result.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;

/** An access of an array element; the variable's name when the array is a variable. */
public class PhpArrayAccessInstructionImpl extends PhpAccessInstructionImpl implements PhpArrayAccessInstruction {
  private final CharSequence myVariableName;
  private final PsiElement myIndex;

  public PhpArrayAccessInstructionImpl(CharSequence variableName, PsiElement index, ArrayAccessExpression anchor, Access access) {
    super(anchor, access);
    myVariableName = variableName;
    myIndex = index;
  }

  @Override
  public CharSequence getVariableName() {
    return myVariableName;
  }

  @Override
  public PsiElement getIndex() {
    return myIndex;
  }

  @Override
  public ArrayAccessExpression getAnchor() {
    return (ArrayAccessExpression)super.getAnchor();
  }

  @Override
  public boolean process(PhpInstructionProcessor processor) {
    return processor.processArrayAccessInstruction(this);
  }
}
