/*
 * Marks where a function is declared within the flow, anchored at the Function element, with at
 * most one successor; process routes it to the processor's function-declaration callback and
 * returns that callback's result.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpFunctionDeclarationInstruction;
import com.jetbrains.php.lang.psi.elements.Function;

/** The declaration of a function inside the flow. */
public class PhpFunctionDeclarationInstructionImpl extends PhpLinearInstructionImpl implements PhpFunctionDeclarationInstruction {
  public PhpFunctionDeclarationInstructionImpl(Function function) {
    super(function);
  }

  @Override
  public Function getFunctionDeclaration() {
    // The cast holds because the constructor accepts only a Function.
    return (Function)getAnchor();
  }

  @Override
  public boolean process(PhpInstructionProcessor processor) {
    return processor.processFunctionDeclarationInstruction(this);
  }
}
