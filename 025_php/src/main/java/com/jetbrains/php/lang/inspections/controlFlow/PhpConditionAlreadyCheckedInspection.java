/*
 * Reports PHP conditions whose outcome is already fixed by an earlier condition on the same
 * variable or by an earlier method call on it. For each scope holder it walks the control flow,
 * infers the state each condition implies for one variable, and then searches the predecessors for
 * a prior state that covers or excludes it. A null-safe dereference condition is only checked when
 * its class reference also appears as a condition on a true branch, and it is reported on the
 * token after that reference rather than on the condition. Registered problems offer a fix for the
 * constant condition and, in the editor, a fix that navigates to the cause.
 */
package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.codeInsight.highlighting.HighlightManager;
import com.intellij.codeInsight.hint.HintManager;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpNullSafeDerefConditionInstructionImpl;
import com.jetbrains.php.codeInsight.typeInference.PhpAmbiguousCompositeTypeState;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeStateInferredAnalyzerProcessor;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaDelegateBasedTypeState;
import com.jetbrains.php.codeInsight.typeInference.PhpStrictVariableDfaState;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpDeleteElementQuickFix;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.PhpScopeHolderVisitor;
import com.jetbrains.php.lang.inspections.codeSmell.PhpInstanceofIsAlwaysTrueInspection;
import com.jetbrains.php.lang.inspections.type.PhpExpressionAlwaysConstantInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpExpressionImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpConditionAlreadyCheckedInspection extends PhpInspection {
  /**
   * Fallback state for null-safe dereference conditions: when the inferred state settles nothing,
   * getCompatibleState also tries NOT_FALSE and then this strict not-null state.
   */
  private static final PhpStrictVariableDfaState STRICT_NOT_NULL = new PhpStrictVariableDfaState(PhpDfaBasedTypeState.NOT_NULL);

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpScopeHolderVisitor() {
      @Override
      protected void check(@NotNull PhpScopeHolder scopeHolder) {
        // Text ranges of every condition attached to a condition instruction whose result is true,
        // that is, conditions tested on their true branch.
        Set<TextRange> conditionsPresentedInControlFlowConditions;
        PhpControlFlow flow = scopeHolder.getControlFlow();
        // Ranges that checkCondition tests against: a condition whose range contains any of them
        // is skipped.
        Collection<TextRange> checkedRanges = new HashSet<>();
        conditionsPresentedInControlFlowConditions =
          StreamEx.of(flow.getInstructions())
            .select(PhpConditionInstruction.class)
            .filter(PhpConditionInstruction::getResult)
            .map(PhpConditionInstruction::getCondition)
            .nonNull()
            .map(PsiElement::getTextRange)
            .toSet();

        // Visits the flow's instructions; each callback returns true so the walk continues after
        // every condition.
        PhpControlFlowUtil.processFlow(flow, new PhpInstructionProcessor() {
          @Override
          public boolean processConditionInstruction(PhpConditionInstruction instruction) {
            // A null-safe dereference is only examined when its class reference was itself tested
            // on a true branch; otherwise nothing is inferred from it.
            if (instruction instanceof PhpNullSafeDerefConditionInstructionImpl) {
              if (conditionsPresentedInControlFlowConditions.contains(((PhpNullSafeDerefConditionInstructionImpl)instruction).getClassReference().getTextRange())) {
                // Uses the nearest enclosing PhpExpressionImpl as the condition when there is one,
                // so the checked range spans the whole expression; searchFromSelf is true for this
                // path.
                PsiElement parenthesized = PhpPsiUtil.getParentOfClass(instruction.getCondition(), PhpExpressionImpl.class);
                checkCondition(instruction, parenthesized != null ? parenthesized : instruction.getCondition(), true,
                               checkedRanges);
              }
              // Null-safe instructions never reach the general check below.
              return true;
            }
            PsiElement condition = ObjectUtils.tryCast(instruction.getAnchor(), PsiElement.class);
            checkCondition(instruction, condition, false, checkedRanges);
            return true;
          }
        });
      }

      // Returns true once the condition has been handled as redundant, and false when it was
      // skipped or no earlier cause was found.
      final boolean checkCondition(PhpConditionInstruction instruction,
                                   PsiElement condition,
                                   boolean searchFromSelf,
                                   Collection<TextRange> checkedRanges) {
        // A condition that may have side effects is skipped, because evaluating it again could
        // change the value earlier checks established.
        if (PhpSideEffectDetector.canContainSideEffect(condition, true, true)) {
          return false;
        }

        if (checkedRanges.stream().anyMatch(t -> condition.getTextRange().contains(t))) {
          return false;
        }

        // Infers the state the condition implies for its variable; the null-safe path always
        // assumes the true branch, otherwise the instruction's own branch result is used.
        PhpDfaBasedTypeStateInferredAnalyzerProcessor processor = new PhpDfaBasedTypeStateInferredAnalyzerProcessor(null, null, true);
        processor.processCondition(instruction, condition, searchFromSelf || instruction.getResult());

        PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> state = processor.getState();
        // Stops unless the condition narrows exactly one named variable to a known state.
        if (state == null || StringUtil.isEmpty(state.getVariableName()) || state.getState() == PhpDfaBasedTypeState.UNKNOWN) {
          return false;
        }

        // A && or || condition is only checked when its inferred state is an ambiguous composite;
        // other logical states are left alone.
        if (isLogicalExpr(condition) && !(state.getState() instanceof PhpAmbiguousCompositeTypeState)) {
          return false;
        }

        // The pair holds the earlier instruction that decides this condition and whether the
        // condition is then always true (true) or always false (false).
        Pair<PhpInstruction, Boolean> alreadyCheckedState =
          getAlreadyCheckedInstruction(instruction, condition, state, searchFromSelf);
        if (alreadyCheckedState == null) {
          return false;
        }
        PhpInstruction alreadyCheckedInstruction = alreadyCheckedState.first;
        PsiElement alreadyCoveredCondition = alreadyCheckedInstruction.getAnchor();


        boolean prevInstructionIsCondition = alreadyCheckedInstruction instanceof PhpConditionInstruction;
        // The branch taken at the earlier cause: a non-condition cause such as a method call
        // counts as true, otherwise the earlier condition's own result is used.
        boolean result = !prevInstructionIsCondition || ((PhpConditionInstruction)alreadyCheckedInstruction).getResult();

        if (alreadyCoveredCondition != null) {
          PhpExpressionAlwaysConstantInspection.ConstantValue value =
            alreadyCheckedState.second ? PhpExpressionAlwaysConstantInspection.ConstantValue.TRUE : PhpExpressionAlwaysConstantInspection.ConstantValue.FALSE;

          // Null-safe conditions are reported by handleNullSafeDeref and count as handled even
          // when it registers nothing.
          if (instruction instanceof PhpNullSafeDerefConditionInstructionImpl) {
            handleNullSafeDeref(instruction.getAnchor(), alreadyCoveredCondition.getText(), value, prevInstructionIsCondition, result);
            return true;
          }

          LocalQuickFix[] fixes = getFixes(condition, alreadyCoveredCondition, isOnTheFly, value);

          // Selects the message form, for example a cause that makes the condition always true
          // gives choice 1, and always false gives 0.
          int choice = value == PhpExpressionAlwaysConstantInspection.ConstantValue.TRUE ? 1 : 0;
          // A condition cause quotes the earlier condition and the branch it was on; a call cause
          // uses the evaluated wording without a branch.
          @Nls String message = prevInstructionIsCondition
                                ? PhpBundle.message("inspection.message.always.true.because", choice, alreadyCoveredCondition.getText(),
                                                    result ? 1 : 0)
                                : PhpBundle.message("inspection.message.always.true.because.evaluated", choice,
                                                    alreadyCoveredCondition.getText());

          holder.registerProblem(condition,
                                 message,
                                 fixes
          );

          return true;
        }
        return false;
      }

      // Registers a problem only when the null-safe check is always true, marking the next
      // non-whitespace sibling of the class reference as unused and offering to delete it; an
      // always-false result or a missing sibling registers nothing.
      private void handleNullSafeDeref(PsiElement classReference, String alreadyCoveredCondition, PhpExpressionAlwaysConstantInspection.ConstantValue value, boolean prevInstructionIsCondition, boolean prevInstructionResult) {
        int choice = value == PhpExpressionAlwaysConstantInspection.ConstantValue.TRUE ? 1 : 0;
        if (classReference == null) return;
        @Nls String message = prevInstructionIsCondition
                              ? PhpBundle.message("inspection.nullsafe.deref.unnecessary.because", choice, alreadyCoveredCondition, prevInstructionResult ? 1 : 0)
                              : PhpBundle.message("inspection.nullsafe.deref.unnecessary.because.evaluated", choice, alreadyCoveredCondition);
        if (value == PhpExpressionAlwaysConstantInspection.ConstantValue.TRUE) {
          PsiElement opQuest = PhpPsiUtil.getNextSiblingIgnoreWhitespace(classReference, true);
          if (opQuest == null) {
            return;
          }
          holder.registerProblem(opQuest, message, ProblemHighlightType.LIKE_UNUSED_SYMBOL, new PhpDeleteElementQuickFix(opQuest));
        }
      }

      // Looks for the cause first in the data-flow states of earlier instructions, and only when
      // none of them decides the condition falls back to an earlier method call on the same
      // variable.
      private @Nullable Pair<PhpInstruction, Boolean> getAlreadyCheckedInstruction(@NotNull PhpConditionInstruction instruction,
                                                                                   PsiElement condition,
                                                                                   PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> currentState,
                                                                                   boolean searchFromSelf) {
        CharSequence variableName = currentState.getVariableName();
        PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> previousStateFromDFA =
          getStateFromPreviousDFA(instruction, condition, searchFromSelf, variableName);
        Pair<PhpInstruction, Boolean> compatibleStateFromPreviousDFA =
          getCompatibleState(condition, currentState, previousStateFromDFA);
        if (compatibleStateFromPreviousDFA != null) {
          return compatibleStateFromPreviousDFA;
        }

        PhpDfaBasedAnalyzerProcessor
          .PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> previousStateFromMethodAccess =
          getStateFromPreviousMethodAccess(instruction, variableName);

        return getCompatibleState(condition, currentState, previousStateFromMethodAccess);
      }

      // Walks the predecessors looking for a method call on the variable. Reaching a write to the
      // variable or the entry point marks the result ambiguous, so a call is only trusted when no
      // path reaches either. A call found this way treats the variable as neither false nor null.
      private PhpDfaBasedAnalyzerProcessor
        .PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> getStateFromPreviousMethodAccess(@NotNull PhpConditionInstruction instruction,
                                                                                                   CharSequence variableName) {
        Ref<PhpInstruction> memberAccess = new Ref<>(null);
        Ref<Boolean> ambiguous = new Ref<>(false);
        PhpControlFlowUtil.processPredecessors(instruction, false, new PhpInstructionProcessor() {
          @Override
          public boolean processPhpCallInstruction(PhpCallInstruction callInstruction) {
            // Only method calls whose class reference is a plain variable with the same name
            // count; calls on other expressions are passed on to the default handling.
            final MethodReference methodCall = ObjectUtils.tryCast(callInstruction.getFunctionReference(), MethodReference.class);

            Variable variable = methodCall != null ? ObjectUtils.tryCast(methodCall.getClassReference(), Variable.class) : null;

            if (variable != null && PhpLangUtil.equalsVariableNames(variableName, variable.getName())) {
              // Calls under an @ silence operator inside the same statement are ignored, and the
              // walk continues past them.
              boolean insideSilenceOperator = PhpPsiUtil.getParentByCondition(methodCall, true,
                                                                              PhpConditionAlreadyCheckedInspection::isSilenceOperator,
                                                                              Statement.INSTANCEOF) != null;
              if (!insideSilenceOperator) {
                memberAccess.set(callInstruction);
                return false;
              }
            }
            return super.processPhpCallInstruction(callInstruction);
          }

          @Override
          public boolean processAccessVariableInstruction(PhpAccessVariableInstruction accessInstruction) {
            if (PhpLangUtil.equalsVariableNames(variableName, accessInstruction.getVariableName())) {
              // Any access other than a plain read may change the variable, so the result becomes
              // ambiguous and the walk stops.
              if (!accessInstruction.getAccess().isRead()) {
                ambiguous.set(true);
                return false;
              }
            }
            return super.processAccessVariableInstruction(accessInstruction);
          }

          @Override
          public boolean processEntryPointInstruction(PhpEntryPointInstruction entryPointInstruction) {
            // Reaching the entry point means some path has no call on the variable, so no cause is
            // reported.
            ambiguous.set(true);
            return false;
          }
        });
        if (!memberAccess.isNull() && !ambiguous.get()) {
          return new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<>(variableName,
                                                                                       PhpDfaDelegateBasedTypeState.NOT_FALSE_NOT_NULL,
                                                                                       memberAccess.get());
        }
        return null;
      }

      // Runs a data-flow processor restricted to variableName over the predecessors of the
      // instruction and returns the state it collects, or null when it collects none.
      private @Nullable PhpDfaBasedAnalyzerProcessor
        .PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> getStateFromPreviousDFA(@NotNull PhpConditionInstruction instruction,
                                                                                          PsiElement condition,
                                                                                          boolean searchFromSelf,
                                                                                          CharSequence variableName) {
        TextRange outerTextRange = condition.getTextRange();
        PhpDfaBasedTypeStateInferredAnalyzerProcessor dfaStateProcessor =
          new PhpDfaBasedTypeStateInferredAnalyzerProcessor(variableName, null, true) {
            @Override
            public boolean processConditionInstruction(PhpConditionInstruction conditionInstruction) {
              PsiElement prevCond = conditionInstruction.getCondition();
              // Conditions inside the checked condition's own text range are skipped, so the
              // condition cannot serve as its own cause.
              if (prevCond != null && !outerTextRange.contains(prevCond.getTextRange())) {
                return super.processConditionInstruction(conditionInstruction);
              }
              return true;
            }

            @Override
            public boolean processAccessVariableInstruction(PhpAccessVariableInstruction accessInstruction) {
              PhpAccessInstruction.Access access = accessInstruction.getAccess();
              // A modifying access to the variable sets its state to UNKNOWN and stops this path;
              // getCompatibleState then rejects that state.
              if (sameVariableName(accessInstruction.getVariableName()) && isModifyingAccess(access)) {
                setState(
                  new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<>(accessInstruction.getVariableName(), PhpDfaBasedTypeState.UNKNOWN,
                                                                                        accessInstruction));
                return false;
              }
              return true;
            }

            @Override
            public boolean processArrayAccessInstruction(PhpArrayAccessInstruction arrayAccessInstruction) {
              // Array writes to the same variable invalidate earlier facts in the same way as
              // direct writes.
              if (sameVariableName(arrayAccessInstruction.getVariableName()) && isModifyingAccess(arrayAccessInstruction.getAccess())) {
                setState(new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<>(arrayAccessInstruction.getVariableName(),
                                                                                               PhpDfaBasedTypeState.UNKNOWN, arrayAccessInstruction));
                return false;
              }
              return true;
            }
          };
        PhpControlFlowUtil.processPredecessors(instruction, searchFromSelf, dfaStateProcessor);
        return dfaStateProcessor.getState();
      }

    };
  }

  /**
   * True for a unary expression using the @ operator.
   */
  static boolean isSilenceOperator(PsiElement element) {
    return element instanceof UnaryExpression && PhpPsiUtil.isOfType(((UnaryExpression)element).getOperation(), PhpTokenTypes.opSILENCE);
  }


  /**
   * Compares the state an earlier instruction left with the state the current condition needs.
   * Returns null when there is no earlier state, when it is UNKNOWN or AMBIGUOUS, or when it
   * neither covers nor excludes the current state. Otherwise it pairs the earlier instruction with
   * TRUE for covered or FALSE for excluded.
   */
  static @Nullable Pair<PhpInstruction, Boolean> getCompatibleState(PsiElement condition,
                                                                    PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> currentState,
                                                                    PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> previousState) {
    if (previousState == null) {
      return null;
    }
    PhpDfaBasedTypeState previousDfaState = previousState.getState();
    if (!previousDfaState.is(PhpDfaBasedTypeState.UNKNOWN) && !previousDfaState.is(PhpDfaBasedTypeState.AMBIGUOUS)) {
      Boolean compatibleState = isCompatibleState(condition, previousDfaState, currentState.getState());
      if (compatibleState == null && currentState.getInstruction() instanceof PhpNullSafeDerefConditionInstructionImpl) {
        // For null-safe dereferences, NOT_FALSE is tried before the strict not-null state, and the
        // first answer that is not null wins.
        compatibleState = ObjectUtils.chooseNotNull(isCompatibleState(condition, previousDfaState, PhpDfaBasedTypeState.NOT_FALSE),
                                                    isCompatibleState(condition, previousDfaState, STRICT_NOT_NULL));
      }
      return compatibleState != null
             ? Pair.create(previousState.getInstruction(), compatibleState)
             : null;
    }
    return null;
  }

  /**
   * Coverage is checked before exclusion, so a state that both covers and excludes yields TRUE;
   * null means the earlier state settles nothing.
   */
  private static @Nullable Boolean isCompatibleState(PsiElement condition, PhpDfaBasedTypeState previousDfaState, PhpDfaBasedTypeState state) {
    if (previousDfaState.coveredBy(condition.getProject(), state, true)) {
      return Boolean.TRUE;
    }
    if (previousDfaState.excludedBy(condition.getProject(), state, true)) {
      return Boolean.FALSE;
    }
    return null;
  }

  /**
   * Writes, reference reads and writes, and unset can each change a variable's value, so any of
   * them cancels what earlier checks proved.
   */
  public static boolean isModifyingAccess(PhpAccessInstruction.Access access) {
    return access.isWrite() || access.isWriteRef() || access.isReadRef() || access.isUnset();
  }

  /**
   * Parentheses are removed first, so a parenthesized && or || expression still counts as logical.
   */
  static boolean isLogicalExpr(PsiElement condition) {
    condition = PhpPsiUtil.unparenthesize(condition);
    return condition instanceof BinaryExpression &&
           PhpTokenTypes.tsLOGICAL_OPS.contains(((BinaryExpression)condition).getOperationType());
  }

  /**
   * The fix for the constant condition always comes first; the navigation fix is only added on the
   * fly, since it needs an editor.
   */
  static LocalQuickFix @NotNull [] getFixes(PsiElement redundantCondition,
                                            PsiElement conditionToNavigate,
                                            boolean isOnTheFly,
                                            PhpExpressionAlwaysConstantInspection.ConstantValue constantValue) {
    Collection<LocalQuickFix> fixes = new ArrayList<>();
    fixes.add(PhpInstanceofIsAlwaysTrueInspection.getFix(constantValue, redundantCondition));
    if (isOnTheFly) {
      fixes.add(new PhpShowCauseInstructionQuickFix(conditionToNavigate));
    }
    LocalQuickFix[] fixs = fixes.toArray(LocalQuickFix.EMPTY_ARRAY);
    return fixs;
  }

  /**
   * Works both as a quick fix and as an intention. It moves the caret to the condition that made
   * the reported one constant, highlights it and shows a hint, without changing the file.
   */
  public static class PhpShowCauseInstructionQuickFix extends LocalQuickFixOnPsiElement implements IntentionAction {

    public PhpShowCauseInstructionQuickFix(@NotNull PsiElement element) {
      super(element);
    }

    @Override
    public @IntentionName @NotNull String getText() {
      // The visible text is the same as the family name.
      String familyName = getFamilyName();
      return familyName;
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {

    }

    @IntentionFamilyName
    @Override
    public @NotNull String getFamilyName() {
      String s = PhpBundle.message("intention.family.name.navigate.to.cause");
      return s;
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    /**
     * Navigates to the stored element in its file, highlights it as an identifier occurrence and
     * shows the explanatory hint in the given editor.
     */
    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      PsiElement condition = getStartElement();
      // The stored element can be gone by the time the fix runs, in which case nothing happens.
      if (condition == null) return;
      PsiNavigationSupport.getInstance()
        .createNavigatable(project, condition.getContainingFile().getVirtualFile(), condition.getTextOffset()).navigate(true);
      HighlightManager.getInstance(project)
        .addOccurrenceHighlights(editor, new PsiElement[]{condition}, EditorColors.IDENTIFIER_UNDER_CARET_ATTRIBUTES, true, null);
      HintManager.getInstance().showInformationHint(editor, getHintMessage());
    }

    /**
     * Hint shown after navigating to the cause.
     */
    protected @NotNull @Nls String getHintMessage() {
      String s = PhpBundle.message("hint.evaluation.makes.subsequent.condition.always.true");
      return s;
    }

    /**
     * Navigation and highlighting change no code, so no write action is needed.
     */
    @Override
    public boolean startInWriteAction() {
      return false;
    }
  }
}
