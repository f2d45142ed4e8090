/*
 * Holds the instruction array of a built control flow and answers lookups on it. The entry point
 * is looked for only in the first slot and the exit point only in the last. An instruction for an
 * element is found by a linear scan. An empty array, as for a flow that could not be built, gives
 * null for both points.
 */
package com.jetbrains.php.codeInsight.controlFlow;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;

/** The graph the builder made: the instructions in the order of their numbers, entry point first and exit point last. */
public class PhpControlFlowImpl implements PhpControlFlow {
  /** The instructions of a flow that could not be built. */
  public static final PhpInstruction[] EMPTY = PhpInstruction.EMPTY_ARRAY;

  private final PhpInstruction[] myInstructions;

  public PhpControlFlowImpl(PhpInstruction[] instructions) {
    myInstructions = instructions;
  }

  @Override
  public PhpInstruction[] getInstructions() {
    return myInstructions;
  }

  @Override
  public PhpEntryPointInstruction getEntryPoint() {
    // An array whose first instruction is not an entry point also gives null.
    return myInstructions.length > 0 && myInstructions[0] instanceof PhpEntryPointInstruction ? (PhpEntryPointInstruction)myInstructions[0] : null;
  }

  @Override
  public PhpExitPointInstruction getExitPoint() {
    PhpInstruction last = myInstructions.length > 0 ? myInstructions[myInstructions.length - 1] : null;
    return last instanceof PhpExitPointInstruction ? (PhpExitPointInstruction)last : null;
  }

  @Override
  public <T extends PhpInstruction> T getInstruction(PsiElement anchor, Class<T> instructionClass) {
    for (PhpInstruction instruction : myInstructions) {
      // Anchors are compared by identity, and the first match in array order wins. The result is
      // null when no instruction of that class has this anchor.
      if (instruction.getAnchor() == anchor && instructionClass.isInstance(instruction)) return instructionClass.cast(instruction);
    }
    return null;
  }
}
