/*
 * Records a variable declared by an inline doc tag: the anchor is the doc variable element, and
 * the name is kept beside it as a separate CharSequence. It has at most one successor and
 * dispatches to the processor's doc-declaration callback.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpVariableDocDeclarationInstruction;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;

/** A variable declared by an inline {@code @var} tag, anchored at the doc variable. */
public class PhpVariableDocDeclarationInstructionImpl extends PhpLinearInstructionImpl implements PhpVariableDocDeclarationInstruction {
  private final CharSequence myVariableName;

  public PhpVariableDocDeclarationInstructionImpl(CharSequence variableName, PsiElement docVariable) {
    // The constructor takes any PsiElement, but getPhpDocVariable casts the anchor, so callers
    // must pass a PhpDocVariable or that getter throws ClassCastException.
    super(docVariable);
    myVariableName = variableName;
  }

  @Override
  public CharSequence getVariableName() {
    return myVariableName;
  }

  @Override
  public PhpDocVariable getPhpDocVariable() {
    return (PhpDocVariable)getAnchor();
  }

  @Override
  public boolean process(PhpInstructionProcessor processor) {
    return processor.processVariableDocDeclarationInstruction(this);
  }
}
