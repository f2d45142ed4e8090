/*
 * Marks where a class declaration sits in the flow, anchored at the PhpClass, with at most one
 * successor; process hands it to the processor's class-declaration callback and returns that
 * callback's answer.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpClassDeclarationInstruction;
import com.jetbrains.php.lang.psi.elements.PhpClass;

/** The declaration of a class inside the flow. */
public class PhpClassDeclarationInstructionImpl extends PhpLinearInstructionImpl implements PhpClassDeclarationInstruction {
  public PhpClassDeclarationInstructionImpl(PhpClass phpClass) {
    super(phpClass);
  }

  @Override
  public PhpClass getClassDeclaration() {
    // The cast holds because the constructor takes only a PhpClass.
    return (PhpClass)getAnchor();
  }

  @Override
  public boolean process(PhpInstructionProcessor processor) {
    return processor.processClassDeclarationInstruction(this);
  }
}
