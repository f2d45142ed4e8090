/*
 * Walks control-flow instructions and infers a state for one variable name (any variable when the
 * name is null) from the conditions it meets, such as `if` checks on that variable. Each condition
 * is run through an analyzer from `createAnalyzer`, and the result is stored in
 * `myProcessedRanges` under the condition's text range. `getState` then merges every stored state
 * into one result. A write or unset of the variable, or a known state decided by a condition, ends
 * the walk along that path. Reaching the entry point makes the whole result ambiguous. Subclasses
 * supply the state type, its unknown and empty values, and the merge rule.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpInstructionImpl;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.lang.PhpLangUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpDfaBasedAnalyzerProcessor<E> extends PhpInstructionProcessor {
  @Nullable
  protected final CharSequence myVariableName;
  @Nullable
  protected final PsiElement myAnchor;
  /**
   * Keyed by the condition's text range, so a condition reached again on another path is found by
   * its range rather than analysed twice; `setState` stores under `TextRange.EMPTY_RANGE`.
   */
  protected final MultiMap<TextRange, PhpVariableDfaState<E>> myProcessedRanges = MultiMap.create();

  /**
   * Set once the walk reaches the entry point; from then on `getState` returns null.
   */
  protected boolean myAmbiguous;
  protected PhpInstruction myLastDfaInstruction;

  public PhpDfaBasedAnalyzerProcessor(@Nullable CharSequence name, @Nullable PsiElement anchor) {
    myVariableName = name;
    myAnchor = anchor;
  }

  /**
   * Condition instructions that some visited instruction reports as ambiguous; they are never
   * analysed. This set only grows, so it must be filled by `processInstruction` before the
   * condition itself is visited.
   */
  protected final Collection<PhpInstruction> myAmbiguousConditionPredecessors = new HashSet<>();

  @Override
  public boolean processInstruction(PhpInstruction instruction) {
    // The cast assumes every instruction is a `PhpInstructionImpl`; any other implementation
    // throws `ClassCastException`.
    myAmbiguousConditionPredecessors.addAll(((PhpInstructionImpl)instruction).getAmbiguousConditionsInstructions());
    return super.processInstruction(instruction);
  }

  @Override
  public boolean processConditionInstruction(PhpConditionInstruction instruction) {
    super.processConditionInstruction(instruction);
    PsiElement condition = instruction.getCondition();
    if (!myAmbiguousConditionPredecessors.contains(instruction)) {
      return processCondition(instruction, condition, instruction.getResult());
    }
    return true;
  }

  public boolean processCondition(PhpConditionInstruction instruction, PsiElement condition, boolean result) {
    // The anchor is the element whose state is being asked for, so it must not decide its own
    // state.
    if (condition == null || myAnchor != null && condition == myAnchor) return true;
    TextRange outerRange = condition.getTextRange();
    // An overlapping range means this condition, or one enclosing or inside it, was already
    // handled. If the exact range already holds a state, a second visit adds an UNKNOWN for that
    // variable. For example, (x, known) and then (x, UNKNOWN) stored under the same range make
    // `getState` report UNKNOWN, because the condition is reached along more than one path.
    if (myProcessedRanges.keySet().stream().anyMatch(outerRange::intersects)) {
      Collection<PhpVariableDfaState<E>> states = myProcessedRanges.get(outerRange);
      PhpVariableDfaState<E> alreadyComputedState = ContainerUtil.getFirstItem(states);
      if (alreadyComputedState != null) {
        myProcessedRanges.putValue(outerRange, new PhpVariableDfaStateWithInstruction<>(alreadyComputedState.getVariableName(), getUnknown(),
                                                                                        instruction));
      }
      return true;
    }

    @NotNull PhpConditionDFAnalyzer<? extends PhpVariableDfaState<E>> analyzer = createAnalyzer();

    @NotNull PhpVariableDfaState<E> state = analyzer.performDFA(condition, result);
    myProcessedRanges.putValue(outerRange, new PhpVariableDfaStateWithInstruction<>(state.getVariableName(), state.getState(), instruction));

    // A known state for the tracked variable settles it on this path, so the walk stops and the
    // instruction is kept for `getState`. An unknown state, or one for another variable, lets the
    // walk continue.
    if (!isUnknown(state) && sameVariableName(state.getVariableName())) {
      myLastDfaInstruction = instruction;
      return false;
    }
    return true;
  }

  @NotNull
  protected abstract E getUnknown();

  protected abstract boolean isUnknown(@NotNull PhpVariableDfaState<E> state);

  @NotNull
  protected abstract PhpConditionDFAnalyzer<? extends PhpVariableDfaState<E>> createAnalyzer();

  protected boolean sameVariableName(CharSequence name) {
    // A null tracked name matches every variable.
    return myVariableName == null || PhpLangUtil.equalsVariableNames(name, myVariableName);
  }

  @Override
  public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
    super.processAccessVariableInstruction(instruction);
    if (sameVariableName(instruction.getVariableName())) {
      PhpAccessInstruction.Access access = instruction.getAccess();
      // Assigning, assigning by reference or unsetting the tracked variable replaces any state
      // that earlier conditions could have given it, so the walk stops here.
      if (access.isWriteRef() || access.isUnset() || access.isWrite()) {
        return false;
      }
    }
    // dispatch to next instruction, type could be changed in any case
    return super.processAccessVariableInstruction(instruction);
  }

  @Override
  public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
    super.processArrayAccessInstruction(instruction);
    // A write to any element of the array counts as a write to its base variable, while an unset
    // counts only when it matches the accessed variable name itself.
    CharSequence name = PhpVariableInferredTypeAnalyzerProcessor.getBaseVariableName(instruction);
    PhpAccessInstruction.Access access = instruction.getAccess();
    if (sameVariableName(name) && (access.isWrite() || access.isWriteRef()) ||
        sameVariableName(instruction.getVariableName()) && access.isUnset()) {
      /*
        Condition breaks here, cause we check analyse contents of array and any potential changes inside should lead to breaking condition
        checks. For example:
          $arr = [];
          $arr['key'] = value;
          if ($arr['key'] == null)
       */
      return false;
    }
    // Pass further, cause we collect types and might iterate ['root', 'a', 0] and ['root'] after another. Dive to next instruction
    // would help.
    return super.processArrayAccessInstruction(instruction);
  }

  protected void setState(PhpVariableDfaStateWithInstruction<E> value) {
    myProcessedRanges.putValue(TextRange.EMPTY_RANGE, value);
  }

  @Override
  public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
    super.processEntryPointInstruction(instruction);
    // Reaching the entry point means at least one path had no deciding condition, so the state
    // can't be relied on.
    myAmbiguous = true;
    return super.processEntryPointInstruction(instruction);
  }

  @Nullable
  public PhpVariableDfaStateWithInstruction<E> getState() {
    if (myAmbiguous) {
      return null;
    }
    // The empty sentinel is dropped by identity (`!=`), so only the exact object returned by
    // `getEmpty` is excluded.
    List<PhpVariableDfaState<E>> states = myProcessedRanges.values().stream().
      filter(s -> s != getEmpty()).
      filter(s -> sameVariableName(s.getVariableName())).
      collect(Collectors.toList());

    // A single unknown outweighs all known states; the result then carries `myVariableName`, which
    // may be null.
    if (ContainerUtil.exists(states, (PhpVariableDfaState<E> s) -> isUnknown(s))) {
      return new PhpVariableDfaStateWithInstruction<>(myVariableName, getUnknown(), myLastDfaInstruction);
    }
    PhpVariableDfaState<E> firstState = ContainerUtil.getFirstItem(states);
    if (firstState == null) {
      return null;
    }

    // Folds the states from the left. States A, B and C give
    // `createAmbiguousState(createAmbiguousState(A, B), C)`, and a single state comes back
    // unchanged.
    E composedState =
      states.stream().map(PhpVariableDfaState::getState).reduce((first, second) -> createAmbiguousState(first, second)).orElse(null);
    if (composedState == null) {
      return null;
    }

    return new PhpVariableDfaStateWithInstruction<>(firstState.getVariableName(), composedState, myLastDfaInstruction);
  }

  protected abstract E createAmbiguousState(E first, E second);

  @NotNull
  protected abstract PhpVariableDfaState<E> getEmpty();

  /**
   * The variable name together with the state that a condition implies for it.
   */
  public static class PhpVariableDfaState<E> extends Pair<CharSequence, E> {
    public PhpVariableDfaState(CharSequence variableName, E state) {
      super(variableName, state);
    }

    public CharSequence getVariableName() {
      return first;
    }

    public E getState() {
      return second;
    }
  }

  /**
   * Also keeps the condition instruction that produced the state.
   */
  public static class PhpVariableDfaStateWithInstruction<E> extends PhpVariableDfaState<E> {

    private final PhpInstruction myInstruction;

    public PhpVariableDfaStateWithInstruction(CharSequence variableName, E state, PhpInstruction instruction) {
      super(variableName, state);
      myInstruction = instruction;
    }

    public PhpInstruction getInstruction() {
      return myInstruction;
    }
  }
}
