package com.jetbrains.php.lang.inspections.controlFlow.dfa;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.controlFlow.dfa.PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpEmpty;
import com.jetbrains.php.lang.psi.elements.Variable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells from a condition whether the tracked array is empty on the branch the flow takes: {@code empty($a)} holds and
 * {@code $a} or {@code count($a)} fail only for an empty array; the opposite branches have it not empty.
 */
public class PhpArrayEmptinessConditionDfaAnalyzer extends PhpConditionDFAnalyzer<PhpVariableDfaState<PhpArrayEmptinessState>> {
  /**
   * Null when no variable name is tracked.
   */
  private final CharSequence myName;

  public PhpArrayEmptinessConditionDfaAnalyzer(@Nullable CharSequence name) {
    myName = name;
  }

  /** Whether the element is the tracked array; by default a variable of the tracked name. */
  protected boolean sameElement(PsiElement element) {
    return element instanceof Variable && PhpLangUtil.equalsVariableNames(((Variable)element).getName(), myName);
  }

  @Override
  public @NotNull PhpVariableDfaState<PhpArrayEmptinessState> performDFA(@Nullable PsiElement condition, boolean result) {
    // if ($a) or if (count($a)): true has the array not empty, false has it empty.
    if (sameElement(condition) || condition instanceof FunctionReference && isCountOfTracked((FunctionReference)condition)) {
      return state(result ? PhpArrayEmptinessState.NOT_EMPTY : PhpArrayEmptinessState.EMPTY);
    }
    if (condition instanceof PhpEmpty) {
      PsiElement[] arguments = ((PhpEmpty)condition).getVariables();
      // Only a single tracked argument counts; empty() with anything else goes to the base
      // analysis.
      if (arguments.length == 1 && sameElement(arguments[0])) {
        return state(result ? PhpArrayEmptinessState.EMPTY : PhpArrayEmptinessState.NOT_EMPTY);
      }
    }
    // Any other condition goes to the base analysis.
    return super.performDFA(condition, result);
  }

  private boolean isCountOfTracked(FunctionReference call) {
    // A call with no argument gives a null parameter, which is no Variable and so never matches.
    return PhpLangUtil.equalsFunctionNames(call.getName(), "count") && sameElement(call.getParameter(0));
  }

  private PhpVariableDfaState<PhpArrayEmptinessState> state(PhpArrayEmptinessState state) {
    return new PhpVariableDfaState<>(myName, state);
  }

  /** Where both parts hold, what either tells; where either may fail, only what both tell. */
  @Override
  public @NotNull PhpVariableDfaState<PhpArrayEmptinessState> and(@NotNull PhpVariableDfaState<PhpArrayEmptinessState> value1,
                                                                  @NotNull PhpVariableDfaState<PhpArrayEmptinessState> value2, boolean result) {
    // A true && means both parts held, so either one's knowledge applies; a false one only means
    // some part failed.
    return result ? either(value1, value2) : both(value1, value2);
  }

  /** Where both parts fail, what either tells; where either may hold, only what both tell. */
  @Override
  public @NotNull PhpVariableDfaState<PhpArrayEmptinessState> or(@NotNull PhpVariableDfaState<PhpArrayEmptinessState> value1,
                                                                 @NotNull PhpVariableDfaState<PhpArrayEmptinessState> value2, boolean result) {
    // A true || means some part held, so only what both agree on is sure.
    return result ? both(value1, value2) : either(value1, value2);
  }

  private PhpVariableDfaState<PhpArrayEmptinessState> either(PhpVariableDfaState<PhpArrayEmptinessState> value1,
                                                            PhpVariableDfaState<PhpArrayEmptinessState> value2) {
    // either(UNKNOWN, EMPTY) gives EMPTY, either(EMPTY, NOT_EMPTY) gives UNKNOWN.
    if (value1.getState() == PhpArrayEmptinessState.UNKNOWN) return value2;
    if (value2.getState() == PhpArrayEmptinessState.UNKNOWN || value1.getState() == value2.getState()) return value1;
    return state(PhpArrayEmptinessState.UNKNOWN);
  }

  private PhpVariableDfaState<PhpArrayEmptinessState> both(PhpVariableDfaState<PhpArrayEmptinessState> value1,
                                                          PhpVariableDfaState<PhpArrayEmptinessState> value2) {
    // Any disagreement, UNKNOWN on one side included, yields the empty state.
    return value1.getState() == value2.getState() ? value1 : getEmpty();
  }

  @Override
  protected PhpVariableDfaState<PhpArrayEmptinessState> getEmpty() {
    // The one shared empty state of the processor base.
    return PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.EMPTY;
  }
}
