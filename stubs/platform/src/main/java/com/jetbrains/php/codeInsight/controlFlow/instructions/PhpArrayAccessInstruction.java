// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;

/** An access of an element of an array held by a variable, such as {@code $a['k']}. */
public interface PhpArrayAccessInstruction extends PhpAccessInstruction {
  CharSequence getVariableName();

  /** The index written between the brackets; null for {@code $a[]}. */
  PsiElement getIndex();

  @Override
  ArrayAccessExpression getAnchor();
}
