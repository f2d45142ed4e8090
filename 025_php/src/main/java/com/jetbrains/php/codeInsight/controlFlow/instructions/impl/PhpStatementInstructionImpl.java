/*
 * Marks the beginning of a statement in the flow graph, anchored at the Statement, with at most
 * one successor and dispatch to the processor's statement callback.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpStatementInstruction;
import com.jetbrains.php.lang.psi.elements.Statement;

/** The start of a statement. */
public class PhpStatementInstructionImpl extends PhpLinearInstructionImpl implements PhpStatementInstruction {
  public PhpStatementInstructionImpl(Statement statement) {
    super(statement);
  }

  @Override
  public Statement getStatement() {
    // The cast holds because only a Statement is accepted as the anchor.
    return (Statement)getAnchor();
  }

  @Override
  public boolean process(PhpInstructionProcessor processor) {
    return processor.processStatementInstruction(this);
  }
}
