/*
 * Shared base for array-emptiness data-flow processors. A tracked element is EMPTY, NOT_EMPTY or
 * UNKNOWN, and states are merged where control-flow paths join. A write through an array access to
 * the tracked element resets the state to unknown. Subclasses decide through sameElement which PSI
 * element counts as the tracked one, and they supply the condition analyzer.
 */
package com.jetbrains.php.lang.inspections.controlFlow.dfa;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.PhpConditionAlreadyCheckedInspection;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpArrayEmptinessDfaBasedAnalyzerProcessorBase extends PhpDfaBasedAnalyzerProcessor<PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState> {
  /**
   * Shared default state returned by getEmpty. It carries UNKNOWN, so the default assumes nothing
   * about the array contents.
   */
  public static final PhpVariableDfaState<PhpArrayEmptinessState> EMPTY = new PhpVariableDfaState<>("", PhpArrayEmptinessState.UNKNOWN);

  public PhpArrayEmptinessDfaBasedAnalyzerProcessorBase(@Nullable CharSequence name, @Nullable PsiElement variable) {
    super(name, variable);
  }

  @Override
  @NotNull
  protected PhpArrayEmptinessState getUnknown() {
    return PhpArrayEmptinessState.UNKNOWN;
  }

  @Override
  protected boolean isUnknown(@NotNull PhpVariableDfaState<PhpArrayEmptinessState> state) {
    return state.getState() == PhpArrayEmptinessState.UNKNOWN;
  }

  /**
   * A merge yields EMPTY only when both paths agree on EMPTY. For example, EMPTY with NOT_EMPTY
   * gives UNKNOWN, and NOT_EMPTY with NOT_EMPTY also gives UNKNOWN, so a merge never produces
   * NOT_EMPTY.
   */
  @Override
  protected PhpArrayEmptinessState createAmbiguousState(PhpArrayEmptinessState delegates, PhpArrayEmptinessState delegates2) {
    return delegates == PhpArrayEmptinessState.EMPTY && delegates2 == PhpArrayEmptinessState.EMPTY
           ? PhpArrayEmptinessState.EMPTY
           : PhpArrayEmptinessState.UNKNOWN;
  }

  @Override
  public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
    // Unwraps nested accesses to reach the base expression. For $a['x']['y'] = 1 the anchor goes
    // from $a['x']['y'] to $a['x'] to $a, so sameElement sees $a.
    PhpPsiElement anchor = instruction.getAnchor();
    while (anchor instanceof ArrayAccessExpression) {
      anchor = ((ArrayAccessExpression)anchor).getValue();
    }
    // Only a modifying access resets the state. A read such as $a['x'] falls through to the base
    // processing.
    if (sameElement(anchor) && PhpConditionAlreadyCheckedInspection.isModifyingAccess(instruction.getAccess())) {
      setState(new PhpVariableDfaStateWithInstruction<>(myVariableName, getUnknown(), instruction));
      return false;
    }
    return super.processArrayAccessInstruction(instruction);
  }


  @NotNull
  @Override
  protected PhpVariableDfaState<PhpArrayEmptinessState> getEmpty() {
    return EMPTY;
  }

  /**
   * Receives the unwrapped base of an array access, which may be null. Returns whether that
   * element is the one this processor tracks.
   */
  public abstract boolean sameElement(@Nullable PsiElement element);

  public enum PhpArrayEmptinessState {
    EMPTY,
    NOT_EMPTY,
    UNKNOWN
  }
}
