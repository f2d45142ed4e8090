// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.intellij.psi.PsiElement;

/** A return, with the value returned. */
public interface PhpReturnInstruction extends PhpInstruction {
  PsiElement getArgument();
}
