/*
 * Models a function or method call anchored at its FunctionReference; the catchable base links
 * each given catch host both ways, so the flow can leave the call by its next instruction or by
 * any enclosing catch.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.lang.psi.elements.FunctionReference;

import java.util.Collection;

/** A call of a function or method; the catch clauses around it are among its successors. */
public class PhpCallInstructionImpl extends PhpCatchableInstructionImpl implements PhpCallInstruction {
  public PhpCallInstructionImpl(FunctionReference reference, Collection<? extends PhpHostInstruction> catchHosts) {
    super(reference, catchHosts);
  }

  @Override
  public FunctionReference getFunctionReference() {
    // The cast holds because the constructor accepts only a FunctionReference as the anchor.
    return (FunctionReference)getAnchor();
  }

  @Override
  public boolean process(PhpInstructionProcessor processor) {
    return processor.processPhpCallInstruction(this);
  }
}
