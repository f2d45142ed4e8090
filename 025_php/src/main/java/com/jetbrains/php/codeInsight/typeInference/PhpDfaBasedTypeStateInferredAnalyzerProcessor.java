/*
 * Specializes the condition-based analysis to `PhpDfaBasedTypeState`, so that conditions on a
 * variable narrow its PHP type. The anchor is a `Variable`, and the analyzer it creates looks only
 * at `Variable` elements with the tracked name. `apply` asks the base class for the merged state
 * and applies it to a given type. Two states are combined into a `PhpAmbiguousCompositeTypeState`.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDfaBasedTypeStateInferredAnalyzerProcessor extends PhpDfaBasedAnalyzerProcessor<PhpDfaBasedTypeState> {
  /**
   * Passed to the condition analyzer's constructor.
   */
  private final boolean myGlobal;

  public PhpDfaBasedTypeStateInferredAnalyzerProcessor(@Nullable CharSequence name, @Nullable Variable variable, boolean global) {
    super(name, variable);
    myGlobal = global;
  }

  @Override
  @NotNull
  protected PhpDfaBasedTypeState getUnknown() {
    return PhpDfaBasedTypeState.UNKNOWN;
  }

  @Override
  protected boolean isUnknown(@NotNull PhpVariableDfaState<PhpDfaBasedTypeState> state) {
    // Compares through `is` rather than by reference.
    return state.getState().is(getUnknown());
  }

  @Override
  @NotNull
  protected PhpConditionDFAnalyzer<? extends PhpVariableDfaState<PhpDfaBasedTypeState>> createAnalyzer() {
    return new PhpVariableDfaBaseStateConditionDFAnalyzer(myVariableName, myGlobal);
  }

  public PhpType apply(PhpType type) {
    PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> state = getState();
    // A null state (ambiguous, or no condition found) leaves the type unchanged.
    return state != null ? state.getState().applyType(type) : type;
  }

  private static final class PhpVariableDfaBaseStateConditionDFAnalyzer extends PhpDfaBaseStateConditionDFAnalyzer {
    @Nullable
    private final CharSequence myVariableName;

    private PhpVariableDfaBaseStateConditionDFAnalyzer(@Nullable CharSequence variableName, boolean global) {
      super(global);
      myVariableName = variableName;
    }

    @Override
    protected boolean needToProcessElement(PsiElement elementToProcess) {
      // With a null name, every `Variable` is processed, matching `sameVariableName` in the base
      // class.
      return elementToProcess instanceof Variable &&
             (myVariableName == null || PhpLangUtil.equalsVariableNames(((Variable)elementToProcess).getName(), myVariableName));
    }
  }

  @NotNull
  @Override
  protected PhpAmbiguousCompositeTypeState createAmbiguousState(PhpDfaBasedTypeState first, PhpDfaBasedTypeState second) {
    return new PhpAmbiguousCompositeTypeState(first, second);
  }

  @NotNull
  @Override
  protected PhpVariableDfaState<PhpDfaBasedTypeState> getEmpty() {
    // The base class drops this shared object by reference, so it has to be the same instance that
    // the analyzer produces for "no state".
    return PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState.EMPTY;
  }
}
