/*
 * Finds the declared type of one variable while control-flow instructions are processed; returning
 * false stops the walk. A PHPDoc declaration of the same name sets the type from the doc. A write
 * of that name with an assigned value sets the anchor's doc type and stops, unless the tracked
 * variable is itself a write.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpVariableDocDeclarationInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Variable;

import org.jetbrains.annotations.NotNull;

public class PhpVariableDeclaredTypeAnalyzerProcessor extends PhpTypeAnalyzerProcessor {
  @NotNull
  private final String myVariableName;
  @NotNull
  private final Variable myVariable;
  private final boolean myIsWriteAccess;

  public PhpVariableDeclaredTypeAnalyzerProcessor(@NotNull Variable variable) {
    myVariableName = variable.getName();
    myVariable = variable;
    // Write access is computed once here and then decides how every matching write instruction is
    // handled.
    myIsWriteAccess = myVariable.isWriteAccess(false);
  }

  @Override
  public boolean processVariableDocDeclarationInstruction(PhpVariableDocDeclarationInstruction instruction) {
    // The first matching doc declaration decides the type, and processing stops there.
    if (myVariableName.contentEquals(instruction.getVariableName())) {
      setType(instruction.getPhpDocVariable().getType());
      return false;
    }

    return true;
  }

  @Override
  public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
    if (myVariableName.contentEquals(instruction.getVariableName()) &&
        instruction.getAccess().isWrite() &&
        ((PhpAccessVariableInstructionImpl)instruction).getAssignedValue() != null) {
      PhpPsiElement anchor = instruction.getAnchor();
      if (myIsWriteAccess) {
        //Process only particular write access instruction.
        return anchor == myVariable;
      }

      if (anchor instanceof PhpNamedElement) setType(((PhpNamedElement)anchor).getDocType());
      return false;
    }

    // Instructions for other names, reads and writes without an assigned value go to the base
    // processor.
    return super.processAccessVariableInstruction(instruction);
  }
}
