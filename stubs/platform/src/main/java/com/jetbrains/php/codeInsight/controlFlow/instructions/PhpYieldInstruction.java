// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.intellij.psi.PsiElement;

/** A yield of a value, with its key if it has one. */
public interface PhpYieldInstruction extends PhpInstruction {
  PsiElement getKey();

  /** The value yielded. */
  PsiElement getArgument();
}
