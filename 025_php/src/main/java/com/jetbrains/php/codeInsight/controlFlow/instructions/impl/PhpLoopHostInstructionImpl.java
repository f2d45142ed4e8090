package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;

/** The host of a loop's condition: the loop body and the way out of the loop branch from here. */
public class PhpLoopHostInstructionImpl extends PhpHostInstructionImpl {
  /**
   * Keeps the edges exactly as any host does; only the type differs.
   */
  public PhpLoopHostInstructionImpl(PsiElement anchor) {
    super(anchor);
  }
}
