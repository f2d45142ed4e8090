package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.lang.psi.elements.Parameter;

/** The write of a promoted constructor parameter into its field, done before the constructor's body runs. */
public class PhpImplicitPromotedFieldAssignmentInstructionImpl extends PhpAccessFieldInObjectContextInstructionImpl {
  public PhpImplicitPromotedFieldAssignmentInstructionImpl(Parameter parameter) {
    // The field takes the parameter's name and is anchored at the parameter, as a write.
    super(parameter.getName(), parameter, Access.WRITE_ACCESS);
  }
}
