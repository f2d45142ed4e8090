// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;

/** The control-flow graph of a function or file: its instructions in order, from the entry point to the exit point. */
public interface PhpControlFlow {
  PhpInstruction[] getInstructions();

  PhpEntryPointInstruction getEntryPoint();

  PhpExitPointInstruction getExitPoint();

  /** The instruction of the class that stands for the element; null when there is none. */
  <T extends PhpInstruction> T getInstruction(PsiElement anchor, Class<T> instructionClass);
}
