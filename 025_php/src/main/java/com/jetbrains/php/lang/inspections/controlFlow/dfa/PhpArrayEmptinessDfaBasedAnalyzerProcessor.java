/*
 * Tracks whether a plain PHP variable holds an empty array by walking control-flow predecessors. A
 * write to the variable ends the walk with an unknown state. Other instructions go to the shared
 * base logic and to a condition analyzer keyed by the variable name.
 */
package com.jetbrains.php.lang.inspections.controlFlow.dfa;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.PhpConditionAlreadyCheckedInspection;
import com.jetbrains.php.lang.psi.elements.Variable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArrayEmptinessDfaBasedAnalyzerProcessor extends PhpArrayEmptinessDfaBasedAnalyzerProcessorBase {
  PhpArrayEmptinessDfaBasedAnalyzerProcessor(@Nullable CharSequence name, @Nullable Variable variable) {
    super(name, variable);
  }

  @Override
  @NotNull
  protected PhpConditionDFAnalyzer<? extends PhpVariableDfaState<PhpArrayEmptinessState>> createAnalyzer() {
    return new PhpArrayEmptinessConditionDfaAnalyzer(myVariableName);
  }

  /**
   * A modifying access to the same name means the array contents can no longer be inferred. The
   * state becomes unknown, anchored at that instruction, and false is returned instead of
   * delegating to the base class.
   */
  @Override
  public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
    if (sameVariableName(instruction.getVariableName()) && PhpConditionAlreadyCheckedInspection.isModifyingAccess(instruction.getAccess())) {
      setState(new PhpVariableDfaStateWithInstruction<PhpArrayEmptinessState>(instruction.getVariableName(), getUnknown(), instruction));
      return false;
    }
    return super.processAccessVariableInstruction(instruction);
  }

  /**
   * Matches only Variable elements whose name equals the tracked name. The base class relies on
   * this to recognise writes through nested accesses such as $a[1][2] = x.
   */
  @Override
  public boolean sameElement(@Nullable PsiElement element) {
    return element instanceof Variable && sameVariableName(((Variable)element).getName());
  }
}
