/*
 * Models a new expression as a step that may throw: anchored at the NewExpression, it keeps one
 * straight-on successor plus every catch host passed in, and each of those hosts also gets this
 * instruction as a predecessor.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConstructorCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.lang.psi.elements.NewExpression;

import java.util.Collection;

/** A {@code new} expression; the catch clauses around it are among its successors. */
public class PhpConstructorCallInstructionImpl extends PhpCatchableInstructionImpl implements PhpConstructorCallInstruction {
  public PhpConstructorCallInstructionImpl(NewExpression expression, Collection<? extends PhpHostInstruction> catchHosts) {
    super(expression, catchHosts);
  }

  @Override
  public NewExpression getNewExpression() {
    return (NewExpression)getAnchor();
  }

  @Override
  public boolean process(PhpInstructionProcessor processor) {
    // Double dispatch: the processor's constructor-call callback decides, and its boolean is
    // returned unchanged.
    return processor.processConstructorCallInstruction(this);
  }
}
