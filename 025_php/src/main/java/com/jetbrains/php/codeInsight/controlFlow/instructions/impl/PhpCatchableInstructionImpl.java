package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An instruction that may throw: besides the next instruction, the hosts of the catch clauses around it are its
 * successors, so that the flow can go on in any of them.
 */
public abstract class PhpCatchableInstructionImpl extends PhpLinearInstructionImpl {
  /**
   * Targets are kept as instructions, since replaceSuccessor may put a non-host in place of a
   * host.
   */
  private final List<PhpInstruction> myCatchTargets = new ArrayList<>(0);

  protected PhpCatchableInstructionImpl(PsiElement anchor, Collection<? extends PhpHostInstruction> catchHosts) {
    super(anchor);
    addCatchTargets(catchHosts);
  }

  /** Makes the hosts of catch clauses successors of this instruction. */
  public void addCatchTargets(Collection<? extends PhpHostInstruction> catchHosts) {
    for (PhpHostInstruction host : catchHosts) {
      // Duplicates are skipped, so a host is one successor and gets this as predecessor once;
      // adding the same hosts again changes nothing.
      if (myCatchTargets.contains(host)) continue;
      myCatchTargets.add(host);
      ((PhpInstructionImpl)host).getPredecessors().add(this);
    }
  }

  /** The hosts of the catch clauses around the instruction. */
  public Collection<PhpHostInstruction> getCatchTargets() {
    // A fresh list each call; changing it does not change the instruction.
    List<PhpHostInstruction> hosts = new ArrayList<>(myCatchTargets.size());
    // Targets replaced by non-host instructions are left out, so this may be shorter than the
    // successors it adds.
    for (PhpInstruction target : myCatchTargets) if (target instanceof PhpHostInstruction) hosts.add((PhpHostInstruction)target);
    return hosts;
  }

  @Override
  public void replaceSuccessor(PhpInstructionImpl oldSuccessor, PhpInstructionImpl newSuccessor) {
    super.replaceSuccessor(oldSuccessor, newSuccessor);
    // A catch target equal to the old successor is replaced too, so both kinds of edge follow the
    // change.
    PhpHostInstructionImpl.MultiSuccessors.replace(myCatchTargets, oldSuccessor, newSuccessor);
  }

  @Override
  public Collection<PhpInstruction> getSuccessors() {
    // Without catch targets the base collection is returned as is; otherwise a new list, the
    // linear successor first, then the targets in the order added.
    if (myCatchTargets.isEmpty()) return super.getSuccessors();
    List<PhpInstruction> successors = new ArrayList<>(super.getSuccessors());
    successors.addAll(myCatchTargets);
    return successors;
  }
}
