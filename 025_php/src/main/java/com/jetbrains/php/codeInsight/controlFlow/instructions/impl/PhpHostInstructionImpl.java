/*
 * A branching node that keeps a list of successors instead of the single linear edge; join fills
 * the list and replaceSuccessor redirects or prunes it. The nested helper, also used by catchable
 * instructions, keeps such lists free of repeats.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Where the flow branches: each branch starts with a successor of the host, usually a condition instruction. */
public class PhpHostInstructionImpl extends PhpInstructionImpl implements PhpHostInstruction {
  private final List<PhpInstruction> mySuccessors = new ArrayList<>(2);

  public PhpHostInstructionImpl(PsiElement anchor) {
    super(anchor);
  }

  @Override
  protected void addSuccessor(PhpInstructionImpl successor) {
    // Joining the same successor twice leaves one edge here, though join still appends this host
    // to that successor's predecessors each time.
    if (!mySuccessors.contains(successor)) mySuccessors.add(successor);
  }

  @Override
  public void replaceSuccessor(PhpInstructionImpl oldSuccessor, PhpInstructionImpl newSuccessor) {
    MultiSuccessors.replace(mySuccessors, oldSuccessor, newSuccessor);
  }

  @Override
  public Collection<PhpInstruction> getSuccessors() {
    // Returns the field itself, so callers see later edits to the list.
    return mySuccessors;
  }

  @Override
  public boolean process(PhpInstructionProcessor processor) {
    return processor.processHostInstruction(this);
  }

  /** Replacing an edge in a list of successors, kept free of repeats. */
  static final class MultiSuccessors {
    static void replace(List<PhpInstruction> successors, PhpInstruction oldSuccessor, PhpInstruction newSuccessor) {
      // Example: with [A, B], replacing A by B removes A, giving [B]; replacing A by C gives [C,
      // B]; a null new successor just drops A; an old successor that is not in the list changes
      // nothing.
      int index = successors.indexOf(oldSuccessor);
      if (index < 0) return;
      if (newSuccessor == null || successors.contains(newSuccessor)) successors.remove(index);
      else successors.set(index, newSuccessor);
    }
  }
}
