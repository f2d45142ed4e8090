package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

/** An access of a variable by name; a write keeps the value assigned where it is known. */
public class PhpAccessVariableInstructionImpl extends PhpAccessInstructionImpl implements PhpAccessVariableInstruction {
  private final CharSequence myVariableName;
  private final PsiElement myAssignedValue;

  public PhpAccessVariableInstructionImpl(PhpPsiElement anchor, CharSequence variableName, Access access) {
    // The short form leaves the assigned value null, as for reads and writes whose value is
    // unknown.
    this(anchor, variableName, access, null);
  }

  public PhpAccessVariableInstructionImpl(PhpPsiElement anchor, CharSequence variableName, Access access, PsiElement assignedValue) {
    super(anchor, access);
    myVariableName = variableName;
    // May be null; getAssignedValue then reports the value as not known.
    myAssignedValue = assignedValue;
  }

  @Override
  public CharSequence getVariableName() {
    return myVariableName;
  }

  /** The value a write assigns; null for other accesses and where it is not known. */
  public PsiElement getAssignedValue() {
    return myAssignedValue;
  }

  @Override
  public boolean process(PhpInstructionProcessor processor) {
    // Hands itself to the processor's variable method and returns its result.
    return processor.processAccessVariableInstruction(this);
  }
}
