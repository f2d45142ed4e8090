/*
 * Reports PHP variable reads whose value is provably always true or always false, and offers a fix
 * for each such read. For every plain read, a backward walk over control-flow predecessors
 * collects the nearest writes to the same name on every path. If every such write is an assignment
 * of a boolean-kind expression, as classified by ConstantValue, the read is reported when two or
 * more writes agree on one literal. Otherwise a second backward walk asks
 * PhpBooleanConstantValueDfaAnalyzer what the guarding conditions imply about the variable. The
 * write instruction numbers from the first walk are passed into the second walk, so the two walks
 * must run in that order.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiEditorUtil;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableInferredTypeAnalyzerProcessor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.codeSmell.PhpInstanceofIsAlwaysTrueInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpEmpty;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpStaticStatement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFlatCollectionIndexBase;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFunctionsAlwaysReturningBooleanValuesIndex;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseHandler;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;
import com.jetbrains.php.refactoring.introduce.introduceConstant.PhpIntroduceConstantHandler;

import gnu.trove.TIntHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExpressionAlwaysConstantInspection extends PhpInspection {
  /**
   * Returns true only when the reference resolves to at least one Function and every target is
   * known to return booleans. A target counts if it sits in the global namespace or declares a
   * boolean type; otherwise it must be listed in the index.
   */
  private static boolean resolveToFunctionThatAlwaysReturnBoolean(FunctionReference value) {
    Collection<Function> resolvedElements = StreamEx.of(value.multiResolve(false)).map(ResolveResult::getElement).select(Function.class)
      .collect(Collectors.toSet());
    if (resolvedElements.isEmpty()) {
      return false;
    }

    // Optimization: don't go to index if possible
    if (ContainerUtil.all(resolvedElements, f -> PhpLangUtil.isGlobalNamespaceFQN(f.getNamespaceName()) || f.getDeclaredType().isBoolean())) {
      return true;
    }

    // The index keeps collections of FQNs per file, so they are merged into one set before the
    // membership test.
    Collection<String> alwaysBooleanFQNs = new HashSet<>();
    PhpFlatCollectionIndexBase.processValues(PhpFunctionsAlwaysReturningBooleanValuesIndex.KEY,
      (file, v) -> {
        alwaysBooleanFQNs.addAll(v);
        return true;
      }, GlobalSearchScope.allScope(value.getProject()));

    // A single resolved target that is missing from the index is enough to return false.
    return ContainerUtil.all(resolvedElements, f -> alwaysBooleanFQNs.contains(f.getFQN()));
  }


  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpVariable(Variable variable) {
        // A variable returned from a by-reference function is returned as a reference rather than
        // a value, so it is not reported.
        if (argumentOfReturnInsideFunctionByRef(variable)) {
          return;
        }

        PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
        // Only pure reads are checked; a read-write access such as a compound assignment also
        // writes the variable and is skipped.
        if (instruction == null || !instruction.getAccess().isRead() || instruction.getAccess().isReadWrite()) {
          return;
        }

        if (variable.isWriteAccess(true)) {
          return;
        }

        ConstantValue constantValue = getConstantValue(instruction);

        // Only TRUE or FALSE reach this point. getConstantValue returns either a single agreed
        // literal, which excludes UNKNOWN_BOOLEAN_VALUE, or the result of fromValue(state), which
        // maps to TRUE, FALSE or UNKNOWN.
        if (constantValue != ConstantValue.UNKNOWN) {
          holder.registerProblem(variable, PhpBundle.message("variable.always.have.value.0", constantValue.getPresentableName()),
                                 getFixes(variable, constantValue, isOnTheFly));
        }
      }

      // Any path without a qualifying write gives UNKNOWN. This covers a path that reaches the
      // function entry (for example, a parameter or an outer variable), a write that is not a
      // plain assignment, a write to an array element, and an assigned value that is not
      // boolean-kind.
      private @NotNull ConstantValue getConstantValue(PhpAccessVariableInstruction instruction) {
        CharSequence variableName = instruction.getVariableName();
        Ref<Boolean> ambiguousAssignment = new Ref<>(Boolean.FALSE);
        Collection<ConstantValue> assignedConstantValues = new ArrayList<>();
        TIntHashSet writeVariableInstructions = new TIntHashSet();

        PhpControlFlowUtil.processPredecessors(instruction, false, new PhpInstructionProcessor() {

          @Override
          public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
            PhpAccessInstruction.Access access = instruction.getAccess();
            if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), variableName) && !access.isRead() &&
                instruction.getAnchor() instanceof Variable) {
              // The instruction number is recorded so that computeConstantState can recognise this
              // write when its own walk reaches it.
              writeVariableInstructions.add(instruction.num());
              Variable v = (Variable)instruction.getAnchor();
              AssignmentExpression assignment = PhpPsiUtil.getParentByCondition(v, AssignmentExpression.INSTANCEOF);
              // Only a direct assignment to this very Variable counts. An assignment inside a
              // static statement, where the initialiser does not run on each call, is treated as
              // ambiguous.
              if (assignment != null && assignment.getVariable() == v &&
                  PhpPsiUtil.getParentByCondition(assignment, PhpStaticStatement.class::isInstance) == null) {
                ConstantValue value = ConstantValue.fromValue(assignment.getValue(), true);
                assignedConstantValues.add(value);
              }
              else {
                ambiguousAssignment.set(Boolean.TRUE);
              }
              // Returning false stops the walk on this path, so only the nearest write on each
              // path is considered.
              return false;
            }
            return true;
          }

          @Override
          public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
            CharSequence baseVariableName = PhpVariableInferredTypeAnalyzerProcessor.getBaseVariableName(instruction);
            // Writing an element, as in $a[0] = x, changes the variable without a readable whole
            // value.
            if (PhpLangUtil.equalsVariableNames(baseVariableName, variableName) && instruction.getAccess().isWrite()) {
              ambiguousAssignment.set(Boolean.TRUE);
              return false;
            }
            return true;
          }

          @Override
          public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
            // Returning true lets the walk continue on other paths. The flag already makes the
            // whole result UNKNOWN.
            ambiguousAssignment.set(Boolean.TRUE);
            return true;
          }
        });

        if (ambiguousAssignment.get() || assignedConstantValues.isEmpty() || assignedConstantValues.contains(ConstantValue.UNKNOWN)) {
          return ConstantValue.UNKNOWN;
        }

        // The EnumSet drops duplicates. For example, true assigned in both branches of an if gives
        // [TRUE, TRUE]; the set is {TRUE}, the size is 2, and TRUE is returned.
        ConstantValue uniqueAssignedConstantValue = ContainerUtil.getOnlyItem(EnumSet.copyOf(assignedConstantValues));
        // A single assignment, or agreeing writes that are only known to be boolean, is not enough
        // on its own. In those cases the answer comes from the conditions between the writes and
        // the read.
        if (uniqueAssignedConstantValue != null && uniqueAssignedConstantValue != ConstantValue.UNKNOWN_BOOLEAN_VALUE &&
            assignedConstantValues.size() > 1) {
          return uniqueAssignedConstantValue;
        }
        return ConstantValue.fromValue(computeConstantState(instruction, variableName, writeVariableInstructions));
      }
    };
  }

  /**
   * Returns TRUE or FALSE only if every backward path from the read ends at a condition that fixes
   * the variable to that same value. For example, in if ($a) { echo $a; } the walk from the read
   * stops at the condition $a with a true result.
   */
  private static PhpBooleanConstantValueDfaAnalyzer.BooleanConstantState computeConstantState(final PhpAccessVariableInstruction instruction,
                                                                                              final CharSequence variableName,
                                                                                              final TIntHashSet writeVariableInstructions) {
    final int initialInstructionNum = instruction.num();
    Collection<PhpBooleanConstantValueDfaAnalyzer.BooleanConstantState> constantStateRef =
      EnumSet.noneOf(PhpBooleanConstantValueDfaAnalyzer.BooleanConstantState.class);
    PhpControlFlowUtil.processPredecessors(instruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processInstruction(PhpInstruction instruction) {
        // When a recorded write is reached through this handler, it means a path reaches the read
        // from a write with no deciding condition in between, so the state is AMBIGUOUS.
        if (writeVariableInstructions.contains(instruction.num())) {
          constantStateRef.add(PhpBooleanConstantValueDfaAnalyzer.BooleanConstantState.AMBIGUOUS);
          return false;
        }
        return true;
      }

      @Override
      public boolean processConditionInstruction(PhpConditionInstruction instruction) {
        // Once AMBIGUOUS is recorded the result cannot change, so later paths are cut short. A
        // condition numbered at or after the read, such as one reached over a loop back edge, is
        // not used.
        if (constantStateRef.contains(PhpBooleanConstantValueDfaAnalyzer.BooleanConstantState.AMBIGUOUS) ||
            instruction.num() >= initialInstructionNum) {
          return false;
        }
        final PhpBooleanConstantValueDfaAnalyzer analyzer = new PhpBooleanConstantValueDfaAnalyzer();
        final Map<String, PhpBooleanConstantValueDfaAnalyzer.BooleanConstantState> value =
          analyzer.performDFA(instruction.getCondition(), instruction.getResult());
        PhpBooleanConstantValueDfaAnalyzer.BooleanConstantState computedConstantState = value.get(variableName.toString());

        if (computedConstantState != null) {
          // Paths that agree keep the set at one state. A path that disagrees, for example TRUE on
          // one and FALSE on another, adds AMBIGUOUS.
          if (constantStateRef.isEmpty() || constantStateRef.contains(computedConstantState)) {
            constantStateRef.add(computedConstantState);
          }
          else {
            constantStateRef.add(PhpBooleanConstantValueDfaAnalyzer.BooleanConstantState.AMBIGUOUS);
          }
          return false;
        }
        // A condition that says nothing about this variable is passed over, and the walk goes on
        // to earlier instructions.
        return true;
      }

      @Override
      public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
        constantStateRef.add(PhpBooleanConstantValueDfaAnalyzer.BooleanConstantState.AMBIGUOUS);
        return true;
      }
    });

    // An empty set (no path decided) or more than one state both give AMBIGUOUS; only a single
    // state survives.
    return ContainerUtil.getOnlyItem(constantStateRef, PhpBooleanConstantValueDfaAnalyzer.BooleanConstantState.AMBIGUOUS);
  }

  private static boolean argumentOfReturnInsideFunctionByRef(Variable variable) {
    PhpReturn aReturn = ObjectUtils.tryCast(variable.getParent(), PhpReturn.class);
    if (aReturn != null && aReturn.getArgument() == variable &&
        PhpExpressionAlwaysNullInspection.insideReturnByReferenceFunction(aReturn)) {
      return true;
    }
    return false;
  }

  private static LocalQuickFix[] getFixes(Variable variable, ConstantValue constantValue, boolean isOnTheFly) {
    Collection<LocalQuickFix> fixes = new ArrayList<>();
    // The first fix comes from PhpInstanceofIsAlwaysTrueInspection and is built for the detected
    // value. The introduce-constant fix is added only on the fly, because it opens an editor
    // refactoring.
    fixes.add(PhpInstanceofIsAlwaysTrueInspection.getFix(constantValue, variable));
    if (isOnTheFly) {
      fixes.add(new PhpIntroduceConstantQuickFix(constantValue));
    }
    return fixes.toArray(LocalQuickFix.EMPTY_ARRAY);
  }

  /**
   * Classification of an expression's value: a literal true or false, a value known to be boolean
   * but not which one, or UNKNOWN for anything else.
   */
  public enum ConstantValue {
    TRUE {
      @Override
      public PsiElement createPsi(@NotNull Project project) {
        return PhpPsiElementFactory.createConstantReference(project, "true");
      }
    },
    FALSE {
      @Override
      public PsiElement createPsi(@NotNull Project project) {
        return PhpPsiElementFactory.createConstantReference(project, "false");
      }
    },
    UNKNOWN,
    UNKNOWN_BOOLEAN_VALUE;

    /**
     * All comparison operators except <=>, which yields an integer rather than a boolean, plus the
     * logical operators; any binary expression using one of these is boolean-kind.
     */
    private static final TokenSet BOOLEAN_TOKENS = TokenSet.orSet(
      TokenSet.andNot(PhpTokenTypes.tsCOMPARE_OPS, TokenSet.create(PhpTokenTypes.opSPACESHIP)),
      PhpTokenTypes.tsLOGICAL_OPS
    );

    /**
     * Only TRUE and FALSE override this, so callers must never ask the unknown constants for PSI.
     */
    public PsiElement createPsi(@NotNull Project project) {
      throw new UnsupportedOperationException();
    }

    /**
     * The argument resolve allows a function call to be classified through resolution and, if
     * needed, the index. This is costly, so it is optional.
     */
    public static @NotNull ConstantValue fromValue(@Nullable PsiElement value, boolean resolve) {
      value = PhpPsiUtil.unparenthesize(value);

      // isset and empty always yield a boolean, but which one is not fixed.
      if (value instanceof PhpIsset || value instanceof PhpEmpty) {
        return UNKNOWN_BOOLEAN_VALUE;
      }

      if (PhpLangUtil.isTrue(value)) {
        return TRUE;
      }
      if (PhpLangUtil.isFalse(value)) {
        return FALSE;
      }

      if ((value instanceof UnaryExpression &&
           PhpPsiUtil.isOfType(((UnaryExpression)value).getOperation(), PhpTokenTypes.opNOT)) ||
          (value instanceof UnaryExpression && PhpPsiUtil.isOfType(value, PhpElementTypes.CAST_EXPRESSION) &&
           PhpPsiUtil.isOfType(((UnaryExpression)value).getOperation(), PhpTokenTypes.opBOOLEAN_CAST)) ||
          (value instanceof BinaryExpression && BOOLEAN_TOKENS.contains(((BinaryExpression)value).getOperationType()))) {
        return UNKNOWN_BOOLEAN_VALUE;
      }

      if (value instanceof TernaryExpression) {
        // Both branches are classified recursively. For example, $c ? true : true gives TRUE, $c ?
        // true : false gives UNKNOWN_BOOLEAN_VALUE, and $c ? true : $x gives UNKNOWN.
        ConstantValue trueVariantConstantValue = fromValue(((TernaryExpression)value).getTrueVariant(), resolve);
        ConstantValue falseVariantConstantValue = fromValue(((TernaryExpression)value).getFalseVariant(), resolve);
        if (trueVariantConstantValue == falseVariantConstantValue) {
          return trueVariantConstantValue;
        }

        // both branches are boolean, but with different values
        if (trueVariantConstantValue != UNKNOWN && falseVariantConstantValue != UNKNOWN) {
          return UNKNOWN_BOOLEAN_VALUE;
        }

        return UNKNOWN;
      }

      // A call qualifies only if its inferred type consists only of bool or false and every
      // resolved target is known to return booleans.
      if (resolve && value instanceof FunctionReference && isBoolean(((FunctionReference)value).getGlobalType()) &&
          resolveToFunctionThatAlwaysReturnBoolean((FunctionReference)value)) {
        return UNKNOWN_BOOLEAN_VALUE;
      }

      return UNKNOWN;
    }

    private static boolean isBoolean(PhpType type) {
      // For example, \bool|\false is boolean, while \bool|\null keeps \null after filtering and is
      // not. An empty type is rejected up front because it says nothing.
      return !type.isEmpty() && type.filterOut(t -> "\\false".equals(t) || "\\bool".equals(t)).isEmpty();
    }

    public String getPresentableName() {
      // Lower-cases the constant name, so TRUE gives "true". This text is used in the problem
      // message and the fix name.
      return StringUtil.toLowerCase(name());
    }

    /**
     * The AMBIGUOUS state and null both map to UNKNOWN, which means the read is not reported.
     */
    public static ConstantValue fromValue(@Nullable PhpBooleanConstantValueDfaAnalyzer.BooleanConstantState constantState) {
      if (constantState == PhpBooleanConstantValueDfaAnalyzer.BooleanConstantState.TRUE) {
        return TRUE;
      }
      if (constantState == PhpBooleanConstantValueDfaAnalyzer.BooleanConstantState.FALSE) {
        return FALSE;
      }
      return UNKNOWN;
    }
  }

  /**
   * Quick fix that runs the introduce-constant refactoring on the reported variable and uses the
   * detected literal as the constant's value.
   */
  private static final class PhpIntroduceConstantQuickFix implements LocalQuickFix, LowPriorityAction {
    private final ConstantValue myValue;

    private PhpIntroduceConstantQuickFix(ConstantValue value) {
      myValue = value;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("introduce.named.constant.for.value.0", myValue.getPresentableName());
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      final Editor editor = PsiEditorUtil.findEditor(descriptor.getStartElement());

      final PhpIntroduceConstantHandler introduceConstantHandler = new PhpIntroduceConstantHandler() {
        @Override
        protected boolean isSupportedScope(@Nullable PsiElement scope, @NotNull PsiElement expression) {
          return true;
        }

        @Override
        protected PsiElement getConstantValue(@NotNull PhpIntroduceContext introduceContext) {
          // The literal is created in place of the variable expression. myValue is TRUE or FALSE
          // here, because only those values are reported.
          return myValue.createPsi(project);
        }
      };

      try {
        introduceConstantHandler.invoke(introduceConstantHandler.getIntroduceContext(editor, descriptor.getStartElement()));
      }
      catch (PhpIntroduceBaseHandler.RefactoringErrorException e) {
        // A refactoring error is shown as an editor hint instead of being propagated.
        CommonRefactoringUtil.showErrorHint(project, editor, e.getMessage(), introduceConstantHandler.getRefactoringName(), null);
      }
    }

    @Override
    public boolean startInWriteAction() {
      return false;
    }
  }
}
