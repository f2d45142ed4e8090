package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCatchConditionInstruction;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.Collection;

/** A catch clause taken (true) or passed over (false) for the exception thrown; the anchor is the exception variable. */
public class PhpCatchConditionInstructionImpl extends PhpConditionInstructionImpl implements PhpCatchConditionInstruction {
  private final Collection<ClassReference> myExceptionTypes;

  public PhpCatchConditionInstructionImpl(Collection<ClassReference> exceptionTypes, Variable exception, boolean result) {
    super(exception, result);
    // The list of types is held as given.
    myExceptionTypes = exceptionTypes;
  }

  @Override
  public Collection<ClassReference> getExceptionTypes() {
    return myExceptionTypes;
  }

  @Override
  public Variable getException() {
    return (Variable)getAnchor();
  }

  /** Which catch clause takes an exception is not known from the code: both branches are possible. */
  @Override
  public boolean isUnreachable() {
    // Overrides the literal test of the base class, so neither branch of a catch is ever dropped.
    return false;
  }
}
