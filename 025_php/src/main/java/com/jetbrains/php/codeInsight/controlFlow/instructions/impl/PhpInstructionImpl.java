package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowBuilder;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.lang.psi.elements.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The base of the instructions the control-flow builder makes: the anchor element, the number the builder gives once
 * the graph is complete, the predecessors, and the edges to the successors, which each kind keeps its own way.
 */
public abstract class PhpInstructionImpl implements PhpInstruction {
  /** The position in the finished graph; set by the builder when it renumbers the instructions. */
  public int myNumber = -1;
  /**
   * May be null, as for the entry, exit and script-interrupt instructions.
   */
  private final PsiElement myAnchor;
  /**
   * join appends here on every call, so the same predecessor can appear more than once.
   */
  private final List<PhpInstruction> myPredecessors = new ArrayList<>(2);
  /**
   * Null until the first closure is added.
   */
  private List<Function> myClosuresAfter;
  /**
   * Created on first use. The insertion-ordered set keeps each condition once and in the order it
   * was added.
   */
  private Set<PhpInstruction> myAmbiguousConditions;
  private PhpControlFlowBuilder.PhpSkippedLoopInstruction mySkipLoopPredecessor;
  private boolean myTerminatesAfterFinally;

  protected PhpInstructionImpl(PsiElement anchor) {
    myAnchor = anchor;
  }

  @Override
  public int num() {
    // Returns -1 until the builder numbers the instruction.
    return myNumber;
  }

  @Override
  public PsiElement getAnchor() {
    return myAnchor;
  }

  /** The predecessors, as a list the builder edits in place. */
  @Override
  public List<PhpInstruction> getPredecessors() {
    return myPredecessors;
  }

  /** Makes the instruction a successor of this one. */
  public void join(PhpInstructionImpl successor) {
    addSuccessor(successor);
    // Subclasses keep only the forward edge; the way back is written here, so a join always
    // records both directions.
    successor.myPredecessors.add(this);
  }

  /** Keeps the edge to the successor; {@link #join} also records the way back. */
  protected abstract void addSuccessor(PhpInstructionImpl successor);

  /** Points the edge that leads to the old successor at the new one; a null new successor drops the edge. */
  public abstract void replaceSuccessor(PhpInstructionImpl oldSuccessor, PhpInstructionImpl newSuccessor);

  /** Whether the flow can never pass this instruction, such as the true branch of {@code if (false)}. */
  public boolean isUnreachable() {
    return false;
  }

  @Override
  public boolean process(PhpInstructionProcessor processor) {
    return processor.processInstruction(this);
  }

  /** Closures declared right after this instruction: their bodies run at some later time, not in this flow. */
  public void addClosureAfter(Function closure) {
    if (myClosuresAfter == null) myClosuresAfter = new ArrayList<>(1);
    myClosuresAfter.add(closure);
  }

  public List<Function> getClosuresAfter() {
    // Returns an immutable empty list when no closure was added, so callers must not add to the
    // result.
    return myClosuresAfter == null ? List.of() : myClosuresAfter;
  }

  /** The condition instructions of branches that join here, kept so that analyses can tell which branch was taken. */
  public Collection<PhpInstruction> getAmbiguousConditionsInstructions() {
    // Returns an immutable empty list when none were added.
    return myAmbiguousConditions == null ? List.of() : myAmbiguousConditions;
  }

  public void addAmbiguousInstructions(Collection<? extends PhpInstruction> instructions) {
    // An empty collection leaves the set unallocated.
    if (instructions.isEmpty()) return;
    if (myAmbiguousConditions == null) myAmbiguousConditions = new LinkedHashSet<>();
    myAmbiguousConditions.addAll(instructions);
  }

  /** The predecessor through which the flow skips a foreach loop, with the array the loop goes over; null for none. */
  public PhpControlFlowBuilder.PhpSkippedLoopInstruction getSkipLoopPredecessor() {
    return mySkipLoopPredecessor;
  }

  public void setSkipLoopPredecessor(PhpControlFlowBuilder.PhpSkippedLoopInstruction skipLoopPredecessor) {
    mySkipLoopPredecessor = skipLoopPredecessor;
  }

  /** Whether the flow through this instruction ends once the enclosing finally block ran (a throw inside a catch). */
  public boolean isTerminatesAfterFinally() {
    return myTerminatesAfterFinally;
  }

  public void setTerminatesAfterFinally() {
    myTerminatesAfterFinally = true;
  }

  @Override
  public String toString() {
    PsiElement anchor = getAnchor();
    // For example "3 PhpStatementInstructionImpl echo $a;", or "-1 PhpEntryPointInstructionImpl"
    // before numbering and with no anchor.
    return myNumber + " " + getClass().getSimpleName() + (anchor == null ? "" : " " + anchor.getText());
  }
}
