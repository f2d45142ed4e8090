package com.jetbrains.php.lang.inspections.type;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells from a condition which variables hold true or false on the branch the flow takes: {@code $a} is true where
 * {@code if ($a)} holds and false where it fails; {@code !}, comparisons with a boolean literal, {@code &&} and
 * {@code ||} combine what the parts tell. A variable the parts tell apart is ambiguous.
 */
public class PhpBooleanConstantValueDfaAnalyzer extends PhpConditionDFAnalyzer<Map<String, PhpBooleanConstantValueDfaAnalyzer.BooleanConstantState>> {
  @Override
  public @NotNull Map<String, BooleanConstantState> performDFA(@Nullable PsiElement condition, boolean result) {
    // A bare variable as the condition tells its own value on the taken branch.
    if (condition instanceof Variable) {
      String name = ((Variable)condition).getName();
      // A variable without a name tells nothing here and goes to the general handling.
      if (name != null) return Map.of(name, result ? BooleanConstantState.TRUE : BooleanConstantState.FALSE);
    }
    return super.performDFA(condition, result);
  }

  /** Where both parts hold (the true branch of {@code &&}) each tells; where either may fail, only what both tell. */
  @Override
  public @NotNull Map<String, BooleanConstantState> and(@NotNull Map<String, BooleanConstantState> value1,
                                                         @NotNull Map<String, BooleanConstantState> value2, boolean result) {
    return result ? union(value1, value2) : intersection(value1, value2);
  }

  /** Where both parts fail (the false branch of {@code ||}) each tells; where either may hold, only what both tell. */
  @Override
  public @NotNull Map<String, BooleanConstantState> or(@NotNull Map<String, BooleanConstantState> value1,
                                                        @NotNull Map<String, BooleanConstantState> value2, boolean result) {
    return result ? intersection(value1, value2) : union(value1, value2);
  }

  @Override
  protected Map<String, BooleanConstantState> getEmpty() {
    // Nothing known; the map is immutable, so union and intersection build new maps instead of
    // changing their inputs.
    return Map.of();
  }

  private static Map<String, BooleanConstantState> union(Map<String, BooleanConstantState> first, Map<String, BooleanConstantState> second) {
    // A copy, since the inputs may be immutable.
    Map<String, BooleanConstantState> result = new HashMap<>(first);
    // Equal states stay; differing ones become ambiguous: {a: TRUE} and {a: FALSE} give {a:
    // AMBIGUOUS}.
    second.forEach((name, state) -> result.merge(name, state, (a, b) -> a == b ? a : BooleanConstantState.AMBIGUOUS));
    return result;
  }

  private static Map<String, BooleanConstantState> intersection(Map<String, BooleanConstantState> first,
                                                                Map<String, BooleanConstantState> second) {
    // Only names both sides know are kept: {a: TRUE, b: FALSE} and {a: TRUE} give {a: TRUE}.
    Map<String, BooleanConstantState> result = new HashMap<>();
    first.forEach((name, state) -> {
      BooleanConstantState other = second.get(name);
      if (other != null) result.put(name, state == other ? state : BooleanConstantState.AMBIGUOUS);
    });
    return result;
  }

  public enum BooleanConstantState {
    TRUE,
    FALSE,
    /**
     * The parts give the variable different values.
     */
    AMBIGUOUS
  }
}
