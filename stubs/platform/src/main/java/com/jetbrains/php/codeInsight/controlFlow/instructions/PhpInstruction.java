// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;

import java.util.Collection;

/** A node of a control-flow graph: its number in the graph, the element it stands for, and its neighbours. */
public interface PhpInstruction {
  PhpInstruction[] EMPTY_ARRAY = new PhpInstruction[0];

  int num();

  /** The element the instruction stands for; null for instructions that stand for none. */
  PsiElement getAnchor();

  Collection<PhpInstruction> getPredecessors();

  Collection<PhpInstruction> getSuccessors();

  /** Adds the successors to the pool of a graph walk. */
  default void appendSuccessors(Collection<PhpInstruction> pool) {
    pool.addAll(getSuccessors());
  }

  /** Hands the instruction to the processor's method for its kind; false stops the walk there. */
  boolean process(PhpInstructionProcessor processor);
}
