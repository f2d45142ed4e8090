package com.jetbrains.php.codeInsight.dataFlow;

import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;

/** Derives a fact of type E from the branch of a condition that the flow takes. */
public abstract class PhpDFAnalyzer<E> {
  /**
   * The instruction stands for one branch, so the two outcomes of one condition may give different
   * facts.
   */
  public abstract E performDFA(PhpConditionInstruction instruction);
}
