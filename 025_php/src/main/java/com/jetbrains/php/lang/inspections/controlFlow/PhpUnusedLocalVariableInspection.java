package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.DynamicBundle;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpExitPointInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpInstructionImpl;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableInferredTypeAnalyzerProcessor;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.annotator.PhpDeleteElementQuickFix;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.classes.PhpArgumentWithoutNamedIdentifierInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpStaticStatement;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StatementWithArgument;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnusedLocalVariableInspection extends PhpInspection {
  private static final String VARIABLE_ACCESS_FUNCTION = "get_defined_vars";
  private static final int DEPTH_LIMIT = 200;

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunction(Function function) {
        analyzeScope(function, holder, isOnTheFly);
      }

      @Override
      public void visitPhpMethod(Method method) {
        analyzeScope(method, holder, isOnTheFly);
      }

      @Override
      public void visitPhpNamespace(PhpNamespace namespace) {
        analyzeScope(namespace, holder, isOnTheFly);
      }

      @Override
      public void visitPhpFile(PhpFile file) {
        if (ENABLE_IN_FILE_SCOPE) {
          analyzeScope(file, holder, isOnTheFly);
        }
        else {
          super.visitPhpFile(file);
        }
      }
    };
  }

  private void analyzeScope(@NotNull final PhpScopeHolder scopeHolder, @NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    PhpControlFlow controlFlow = scopeHolder.getControlFlow();

    final Set<PhpAccessVariableInstruction> unusedStatic = new HashSet<>();
    final Ref<PhpInstructionImpl> haveIndirectAccess = new Ref<>(null);
    final Collection<CharSequence> usedVariablesNames = new HashSet<>();
    if (scopeHolder instanceof Function) {
      for (Parameter parameter : ((Function)scopeHolder).getParameters()) {
        usedVariablesNames.add(parameter.getName());
      }
    }
    PhpControlFlowUtil.processSuccessors(controlFlow.getEntryPoint(), false, new PhpInstructionProcessor() {
      @Override
      public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
        CharSequence variableName = PhpVariableInferredTypeAnalyzerProcessor.getBaseVariableName(instruction);
        if (variableName != null && instruction.getAccess().isWrite()) {
          if (!usedVariablesNames.add(variableName)) return true;
          if (getFollowingVariableAssignmentsWithDifferentAnchors(instruction, variableName,
                                                                  null).length == 0) {
            registerProblemIfEffectivelyUnused(instruction, variableName);
          }
        }
        return true;
      }

      private void registerProblemIfEffectivelyUnused(PhpArrayAccessInstruction instruction, CharSequence variableName) {
        ArrayAccessExpression accessExpression = (ArrayAccessExpression)instruction.getAnchor();
        PhpPsiElement variable = accessExpression.getValue();
        while (variable instanceof ArrayAccessExpression) {
          variable = ((ArrayAccessExpression)variable).getValue();
        }
        if (variable == null) return;

        PhpAccessVariableInstruction variableAccessInstruction = PhpControlFlowUtil.getAccessInstruction(variable,
                                                                                                          PhpAccessVariableInstruction.class);
        if (variableAccessInstruction == null) return;
        if (isEffectivelyUnused(instruction, variableAccessInstruction, variableName, new HashSet<>())) {
          registerProblem(variableAccessInstruction, variable,
                          PhpBundle.message("inspection.unused.local.variable.problem.case1"), isOnTheFly,  holder,
                          canSafelyRemoveVariable(accessExpression));
        }
      }

      @Override
      public boolean processAccessVariableInstruction(final PhpAccessVariableInstruction instruction) {
        if (instruction.getAccess().isWrite()) {
          if (isDontReportIndirectAccess() && haveIndirectAccess(instruction)) {
            return true;
          }

          final Variable variable = ObjectUtils.tryCast(instruction.getAnchor(), Variable.class);
          if (variable == null) return true;

          final CharSequence variableName = instruction.getVariableName();
          usedVariablesNames.add(variableName);
          PhpAccessVariableInstruction[]
            followingVariableAccessInstructions = getFollowingVariableAssignmentsWithDifferentAnchors(instruction, variableName, variable);
          final String caseDescription = followingVariableAccessInstructions.length == 0
                                         ? PhpBundle.message("inspection.unused.local.variable.problem.case1")
                                         : PhpBundle.message("inspection.unused.local.variable.problem.case2");

          Collection<PsiElement> readReferencesInUseList = new SmartList<>();
          if (isEffectivelyUnused(instruction, instruction, variableName, readReferencesInUseList)) {
            PhpAccessVariableInstruction staticAccess = getStaticAccess(instruction);
            if (staticAccess != null) {
              if (staticAccess == instruction) {
                unusedStatic.add(instruction);
              }
              else if (!unusedStatic.contains(staticAccess)) {
                return true;
              }
            }
            PsiElement variableParent = variable.getParent();
            if (isDontReportUnusedCatchException(variable.getProject()) && variableParent instanceof Catch) {
              return true;
            }
            if (isDontReportForeachValue() && variableParent instanceof ForeachStatement) {
              List<Variable> variables = ((ForeachStatement)variableParent).getVariables();
              if (variable != ((ForeachStatement)variableParent).getKey() && variables.size() > 1 && variables.contains(variable)) {
                return true;
              }
            }
            if (isDontReportInsideList() && variableParent.getParent() instanceof MultiassignmentExpression) {
              return true;
            }
            if (isDontReportAssignmentToNull() &&
                variableParent instanceof AssignmentExpression) {
              AssignmentExpression assignmentExpression = (AssignmentExpression)variableParent;
              PsiElement value = assignmentExpression.getValue();
              if (PhpCodeInsightUtil.isNull(value) && isAssignedNonPrimitiveValuesBefore(instruction)) {
                return true;
              }
            }
            registerProblem(instruction, variable, caseDescription, isOnTheFly, holder, canSafelyRemoveVariable(variable));

            readReferencesInUseList.forEach((varInUseList) ->
                                              registerProblem(instruction, varInUseList, caseDescription, isOnTheFly, holder, true));
          }
        }
        else if (instruction.getAccess().isWriteRef()) {
          Variable variable = ObjectUtils.tryCast(instruction.getAnchor(), Variable.class);

          CharSequence variableName = instruction.getVariableName();
          PhpAccessVariableInstruction[]
            followingVariableAccessInstructions = getFollowingVariableAssignmentsWithDifferentAnchors(instruction, variableName, variable);
          boolean        registerProblem     = true;
          String caseDescription;

          if (followingVariableAccessInstructions.length == 0) {
             caseDescription =
               PhpBundle.message("inspection.unused.local.variable.problem.case3");

          }
          else {
            for (PhpAccessVariableInstruction followingAccess : followingVariableAccessInstructions) {
              if (!followingAccess.getAccess().isWriteRef() || (followingAccess.getAnchor().getParent() instanceof ArrayAccessExpression)) {
                registerProblem = false;
                break;
              }
            }
            caseDescription = PhpBundle.message("inspection.unused.local.variable.problem.case4");
          }
          if (registerProblem && !PhpLangUtil.isSuperGlobal(variableName)) {
            registerProblem(instruction, variable, caseDescription, isOnTheFly, holder, false);
          }
        }
        return true;
      }

      private boolean isAssignedNonPrimitiveValuesBefore(PhpAccessVariableInstruction instruction) {
        Collection<PsiElement> writeAccesses = new HashSet<>();
        PhpControlFlowUtil.processPreviousVariableAccesses(instruction, false, new PhpInstructionProcessor() {
          @Override
          public boolean processAccessVariableInstruction(PhpAccessVariableInstruction prevInstruction) {
            PhpAccessInstruction.Access access = prevInstruction.getAccess();
            if (prevInstruction != instruction && (access.isWrite() || access.isWriteRef() || access.isReadRef())) {
              writeAccesses.add(prevInstruction.getAnchor());
              return false;
            }
            return true;
          }
        });
        PhpType assignedType = getType(writeAccesses);
        return !writeAccesses.isEmpty() && (assignedType.isAmbiguous() || !assignedType.isNotExtendablePrimitiveType());
      }

      private PhpType getType(Collection<PsiElement> writeAccesses) {
        PhpType assignedType = new PhpType();
        writeAccesses.forEach(assignedType::add);
        return assignedType.global(holder.getProject());
      }


      private boolean isEffectivelyUnused(@NotNull PhpInstruction instruction,
                                          @NotNull PhpAccessVariableInstruction variableAccessInstruction,
                                          @NotNull CharSequence variableName, Collection<PsiElement> readReferencesInUseList) {
        if (PhpLangUtil.isThisReference(variableName)) {
          return false;
        }
        boolean unused =
          variableWriteIsUnused(
            String.valueOf(variableName), instruction, readReferencesInUseList, ObjectUtils.tryCast(variableAccessInstruction.getAnchor(),Variable.class), 0); 
        return unused && !PhpControlFlowUtil.isReferenced(scopeHolder, variableAccessInstruction) && !PhpLangUtil.isSuperGlobal(variableName);
      }

      private boolean haveIndirectAccess(PhpAccessVariableInstruction instruction) {
        if (haveIndirectAccess.isNull()) {
          final PhpExitPointInstructionImpl tail = new PhpExitPointInstructionImpl();
          haveIndirectAccess.set(tail);
          PhpControlFlowUtil.processSuccessors(instruction, false, new PhpInstructionProcessor() {
            @Override
            public boolean processInstruction(PhpInstruction instruction) {
              if (instruction instanceof PhpCallInstruction) {
                FunctionReference reference = ((PhpCallInstruction)instruction).getFunctionReference();
                CharSequence functionName = reference.getNameCS();
                if (PhpLangUtil.equalsFunctionNames(functionName, VARIABLE_ACCESS_FUNCTION)) {
                  haveIndirectAccess.set((PhpInstructionImpl)instruction);
                }
              }
              return true;
            }
          });
        }

        return haveIndirectAccess.get().myNumber > ((PhpInstructionImpl)instruction).myNumber;
      }
    });
  }

  private static boolean canSafelyRemoveVariable(PsiElement variable) {
    AssignmentExpression assignment = PhpPsiUtil.getParentByCondition(variable, true, AssignmentExpression.INSTANCEOF);

    if (assignment instanceof MultiassignmentExpression) {
      List<PhpPsiElement> variables = ((MultiassignmentExpression)assignment).getVariables();
      if (!variables.contains(variable)) {
        return false;
      }
      Collection<PhpPsiElement> keyedEntries = PhpAnnotatorVisitor.getKeyedEntries(variables);
      return keyedEntries.isEmpty() || ContainerUtil.getOnlyItem(keyedEntries) == variable;
    }
    if (assignment != null) {
      return assignment.getVariable() == variable;
    }

    PsiElement variableParent = variable.getParent();
    if (variableParent instanceof ForeachStatement && ((ForeachStatement)variableParent).getKey() == variable) {
      return true;
    }
    return variableParent instanceof PhpUseList ||
           PhpLanguageFeature.NON_CAPTURING_CATCHES.isSupported(variableParent.getProject()) && variableParent instanceof Catch;
  }

  private static boolean variableWriteIsUnused(String variableName,
                                               PhpInstruction instructionToStartSearchFrom,
                                               Collection<PsiElement> readReferencesInUseListToCollect,
                                               @Nullable final Variable variableAccess,
                                               int depth) {

    if (depth >= DEPTH_LIMIT) return false;
    for (PhpAccessVariableInstruction instruction :
      getFollowingVariableAssignmentsWithDifferentAnchors(instructionToStartSearchFrom, variableName, variableAccess)) {
      Function closure = PhpPsiUtil.getParentByCondition(PhpUseImpl.getUseList(instruction.getAnchor()), Function.INSTANCEOF);
      boolean read = !instruction.getAccess().isWrite() && !instruction.getAccess().isWriteRef();
      if (closure != null && closure.isClosure()) {
        readReferencesInUseListToCollect.add(instruction.getAnchor());
        if (!variableWriteIsUnused(variableName, closure.getControlFlow().getEntryPoint(), readReferencesInUseListToCollect, variableAccess, depth + 1)) return false;
      }
      if (read) {
        return closure != null && variableWriteIsUnused(variableName, instruction, readReferencesInUseListToCollect, variableAccess, depth + 1);
      }
      else if (instruction.getAccess().isReadWrite() || instruction.getAnchor().getParent() instanceof ArrayAccessExpression) {
        // A read-write access or a write into an element builds on the previous value, so the earlier write counts as used, e.g.
        //   $school[$student]['groups'] +=[$group => $school[$student]];
        return false;
      }
    }
    return true;
  }

  private static PhpAccessVariableInstruction[] getFollowingVariableAssignmentsWithDifferentAnchors(
    PhpInstruction instructionToStartSearchFrom, CharSequence variableName, @Nullable Variable variableAccess) {
    PsiElement parent = variableAccess != null ? variableAccess.getParent() : null;
    if (parent instanceof UnaryExpression && PhpPsiUtil.isOfType(parent, PhpElementTypes.INFIX_WRITE_EXPRESSION)) {
      // Increment/decrement operands use the generic search for following accesses
      return PhpControlFlowUtil.getFollowingVariableAccessInstructions(instructionToStartSearchFrom, variableName, true);
    }
    List<PhpAccessVariableInstruction> followingAccesses = new ArrayList<>();
    PhpControlFlowUtil.processSuccessors(instructionToStartSearchFrom, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        if (PhpLangUtil.equalsVariableNames(variableName, instruction.getVariableName()) &&
            (instruction.getAnchor() != variableAccess || instruction.num() < instructionToStartSearchFrom.num())) {
          followingAccesses.add(instruction);
          return false;
        }
        return true;
      }
    });
    return followingAccesses.isEmpty()
           ? PhpAccessVariableInstruction.EMPTY_ARRAY
           : followingAccesses.toArray(PhpAccessVariableInstruction.EMPTY_ARRAY);
  }

  private static void registerProblem(PhpAccessVariableInstruction instruction, PsiElement variable,
                                      String caseDescription, final boolean isOnTheFly, @NotNull ProblemsHolder holder,
                                      boolean canSafelyRemoveVariable) {
    PsiElement parent = variable.getParent();
    // there is no side effects, simplify postfix incrementing and decrementing
    if (parent instanceof UnaryExpression && PhpPsiUtil.isOfType(parent, PhpElementTypes.POSTFIX_EXPRESSION)) {
      PsiElement operation = ((UnaryExpression)parent).getOperation();
      if (operation != null) {
        if (isOnlyChildOfStatement(parent)) {
          PsiElement parentStatement = parent.getParent();
          holder.registerProblem(parentStatement, PhpBundle.message("inspection.message.results.postfix.expression.unused"),
                                 ProblemHighlightType.LIKE_UNUSED_SYMBOL, new PhpDeleteElementQuickFix(parentStatement));
        }
        else {
          holder.registerProblem(operation, PhpBundle.message("inspection.message.results.postfix.expression.unused"),
                                 ProblemHighlightType.LIKE_UNUSED_SYMBOL, PhpReplaceWithValueQuickFix.INSTANCE);
        }
        return;
      }
    }
    LocalQuickFix[] fixes = getFixes(instruction, variable, isOnTheFly, canSafelyRemoveVariable, parent).toArray(LocalQuickFix.EMPTY_ARRAY);
    holder.registerProblem(variable, PhpBundle.message("inspection.unused.local.variable.problem", instruction.getVariableName(), caseDescription),
                           ProblemHighlightType.LIKE_UNUSED_SYMBOL, fixes);
  }

  @NotNull
  private static List<LocalQuickFix> getFixes(PhpAccessVariableInstruction instruction,
                                              PsiElement variable,
                                              boolean isOnTheFly,
                                              boolean canSafelyRemoveVariable,
                                              PsiElement parent) {
    List<LocalQuickFix> fixes = new ArrayList<>();
    String variableName = instruction.getVariableName().toString();
    if (isOnTheFly && canSafelyRemoveVariable) {
      fixes.add(new PhpRemoveUnusedLocalVariableWithoutSuccessorQuickFix(variableName));
    }

    if (PhpLanguageFeature.NAMED_ARGUMENTS.isSupported(variable.getProject()) &&
        variable instanceof Variable &&
        parent instanceof AssignmentExpression &&
        ((AssignmentExpression)parent).getVariable() == variable) {
      LocalQuickFix addNameIdentifierQuickFix = getQuickFixToAddNamedIdentifiers(parent);
      if (addNameIdentifierQuickFix != null) {
        fixes.add(new PhpReplaceUnusedVariableWithNamedArgumentQuickFix(variableName));
      }
    }
    return fixes;
  }

  @Nullable
  private static LocalQuickFix getQuickFixToAddNamedIdentifiers(PsiElement argument) {
    ParameterList parameterList = PhpPsiUtil.getParentByCondition(argument, true, ParameterList.class::isInstance,
                                                                  Statement.INSTANCEOF);
    if (parameterList != null && ParameterListImpl.getNameIdentifier(argument) == null) {
      List<PsiElement> arguments = Arrays.asList(parameterList.getParameters());
      int argIndex = arguments.indexOf(argument);
      if (argIndex < 0) {
        return null;
      }
      List<Parameter> parameters = PhpArgumentWithoutNamedIdentifierInspection.resolveParameters(parameterList);
      if (parameters == null) {
        return null;
      }
      Parameter param = PhpParamsInspection.getMappedParam(arguments, parameters, argIndex);
      if (param == null) return null;

      int indexOfLastPositionalArgument = PhpArgumentWithoutNamedIdentifierInspection.getIndexOfLastPositionalArgument(arguments);
      return PhpArgumentWithoutNamedIdentifierInspection.getQuickFix(indexOfLastPositionalArgument, argIndex, param);
    }
    return null;
  }

  private static boolean isOnlyChildOfStatement(PsiElement element) {
    PsiElement parent = element.getParent();
    return PhpPsiUtil.isOfType(parent, PhpElementTypes.STATEMENT) &&
           parent.getChildren().length == 1 &&
           parent.getChildren()[0] == element;
  }

  @Nullable
  private static PhpAccessVariableInstruction getStaticAccess(@NotNull PhpAccessVariableInstruction accessInstruction) {
    final Ref<PhpAccessVariableInstruction> isStaticFound = new Ref<>();
    PhpControlFlowUtil.processPreviousVariableAccesses(accessInstruction, true, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        PhpPsiElement anchor = instruction.getAnchor();
        PsiElement parent = anchor.getParent();
        if (parent != null && parent.getParent() instanceof PhpStaticStatement) {
          isStaticFound.set(instruction);
          return false;
        }
        return true;
      }
    });
    return isStaticFound.get();
  }

  /**
   * Removes an unused local variable, keeping the assigned value where it may still be needed.
   */
  private static class PhpRemoveUnusedLocalVariableWithoutSuccessorQuickFix extends PhpQuickFixBase {
    private final String myVariableName;

    private PhpRemoveUnusedLocalVariableWithoutSuccessorQuickFix(String variableName) {myVariableName = variableName;}

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("php.remove.unused.local.variable.without.successor.quick.fix.family.name", myVariableName);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      final Variable variable = ObjectUtils.tryCast(descriptor.getPsiElement(), Variable.class);
      if (variable == null) {
        return;
      }
      final PsiElement parent = variable.getParent();
      if (parent instanceof Catch) {
        runWriteActionIfWritable(parent, () -> {
          if (variable.getPrevSibling() instanceof PsiWhiteSpace) {
            variable.getPrevSibling().delete();
          }
          variable.delete();
        });
        return;
      }
      if (parent instanceof ForeachStatement) {
        runWriteActionIfWritable(parent, () -> {
          Variable key = ((ForeachStatement)parent).getKey();
          PsiElement opHashArray = PhpPsiUtil.getNextSiblingIgnoreWhitespace(key, true);

          if (PhpPsiUtil.isOfType(opHashArray, PhpTokenTypes.opHASH_ARRAY)) {
            parent.deleteChildRange(key, opHashArray);
          }
        });
        return;
      }
      final AssignmentExpression assignment =
        PhpPsiUtil.getParentByCondition(parent, false, AssignmentExpression.INSTANCEOF, Statement.INSTANCEOF);
      if (assignment != null) {
        final Statement statement = PhpPsiUtil.getParentByCondition(assignment, Statement.INSTANCEOF);
        if (statement != null) {
          final PhpPsiElement value = assignment.getValue();
          if (assignment instanceof SelfAssignmentExpression && possibleArgument(assignment)) {
            final PsiElement binaryExpression = createBinaryOperationFromSelfAssignment((SelfAssignmentExpression)assignment);

            if (binaryExpression != null) {
              runWriteActionIfWritable(assignment, (Computable<PsiElement>)() -> assignment.replace(binaryExpression));
            }
          }
          else {
            final boolean replaceAssignmentWithValue = value != null && (!isOnlyChildOfStatement(assignment) ||
                                                                         PhpSideEffectDetector.canContainSideEffect(value)
                                                                         && !askToDeleteAssignmentCompletely(project, variable));
            deleteVariableInAssignment(variable, assignment, statement, value, replaceAssignmentWithValue);
          }
        }
      }
      else {
        runWriteActionIfWritable(variable, () -> deleteFromUseList(variable));
      }
    }

    private static boolean isMultipleVariableAssignment(AssignmentExpression assignment) {
      return assignment instanceof MultiassignmentExpression && ((MultiassignmentExpression)assignment).getVariables().size() > 1;
    }

    public static void runWriteActionIfWritable(final PsiElement element, final Runnable runnable) {
      WriteAction.run(() -> {
        if (ensureWritable(element)) {
          runnable.run();
        }
      });
    }

    private static <T> T runWriteActionIfWritable(final PsiElement element, final Computable<T> runnable) {
      return WriteAction.compute(() -> {
        if (ensureWritable(element)) {
          return runnable.compute();
        }
        return null;
      });
    }

    private static boolean ensureWritable(PsiElement variable) {
      return ReadonlyStatusHandler.ensureFilesWritable(variable.getProject(), variable.getContainingFile().getVirtualFile());
    }

    @Nullable
    private static BinaryExpression createBinaryOperationFromSelfAssignment(@NotNull SelfAssignmentExpression assignment) {
      final PsiElement operation = assignment.getOperation();
      final PhpPsiElement variable = assignment.getVariable();
      final PhpPsiElement value = assignment.getValue();

      if (operation != null && variable != null && value != null) {
        final CharSequence operationText = StringUtil.trimEnd(operation.getText(), '=');

        if (!StringUtil.isEmpty(operationText)) {
          return PhpPsiElementFactory.createPhpPsiFromText(assignment.getProject(), BinaryExpression.class, "%s %s %s".formatted(variable.getText(),operationText,value.getText()));
        }
      }
      return null;
    }

    private static boolean possibleArgument(final PsiElement expression) {
      final PsiElement parent = expression.getParent();

      return parent instanceof PhpExpression || parent instanceof StatementWithArgument || parent instanceof ParameterList;
    }

    protected PsiElement deleteVariableInAssignment(final Variable variable,
                                                    final AssignmentExpression assignment,
                                                    final PsiElement statement,
                                                    final PhpPsiElement assignmentValue,
                                                    final boolean replaceAssignmentWithValue) {
      return runWriteActionIfWritable(variable, () -> {
        PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
        if (instruction != null) {
          Collection<PsiElement> readReferencesInUseList = new SmartList<>();
          variableWriteIsUnused(variable.getName(),
                                instruction, readReferencesInUseList, ObjectUtils.tryCast(instruction.getAnchor(),Variable.class), 0);

          readReferencesInUseList.forEach(PhpRemoveUnusedLocalVariableWithoutSuccessorQuickFix::deleteFromUseList);
        }
        if (replaceAssignmentWithValue) {
          PhpPsiElement valueToReplace = assignment instanceof MultiassignmentExpression ? assignmentValue.getFirstPsiChild() : assignmentValue;
          if (valueToReplace == null) {
            return null;
          }

          return assignment.replace(valueToReplace);
        }
        if (isMultipleVariableAssignment(assignment)) {
          final PsiElement parent = variable.getParent();
          if (PhpPsiUtil.isOfType(parent, PhpElementTypes.ARRAY_VALUE) && parent.getParent() instanceof ArrayHashElement) {
            parent.getParent().delete();
          }
          else {
            parent.delete();
          }
        }
        else {
          statement.delete();
        }
        return null;
      });
    }

    private static void deleteFromUseList(final PsiElement variable) {
      PhpCodeEditUtil.removeStatementWithDelivery(variable, PhpTokenTypes.opCOMMA);
    }

    @Override
    public boolean startInWriteAction() {
      return false;
    }

    private static boolean askToDeleteAssignmentCompletely(@NotNull Project project, final Variable variable) {
      if (ApplicationManager.getApplication().isUnitTestMode()) return false;
      return Messages.showYesNoDialog(project,
                               PhpBundle.message("inspection.unused.local.variable.problem.fix.side.effects.found.dialog.message", variable.getName()),
                               PhpBundle.message("inspection.unused.local.variable.problem.fix.side.effects.found.dialog.title"),
                               PhpBundle.message("remove"), PhpBundle.message("transform"), Messages.getWarningIcon()) == Messages.YES;
    }
  }

  private static class PhpReplaceWithValueQuickFix implements LocalQuickFix {
    static final LocalQuickFix INSTANCE = new PhpReplaceWithValueQuickFix();

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.remove.unused.postfix.operation");
    }

    @NotNull
    @Override
    public String getName() {
      return getFamilyName();
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      final UnaryExpression parent = (UnaryExpression)descriptor.getStartElement().getParent();
      PhpPsiElement value = parent.getValue();
      if (value == null) return ;
      parent.replace(value);
    }
  }

  private static class PhpReplaceUnusedVariableWithNamedArgumentQuickFix extends PhpRemoveUnusedLocalVariableWithoutSuccessorQuickFix {
    private PhpReplaceUnusedVariableWithNamedArgumentQuickFix(String variableName) {
      super(variableName);
    }

    @Override
    protected PsiElement deleteVariableInAssignment(final Variable variable,
                                                    final AssignmentExpression assignment,
                                                    final PsiElement statement,
                                                    final PhpPsiElement assignmentValue,
                                                    final boolean replaceAssignmentWithValue) {
      PsiElement replacedVariable = super.deleteVariableInAssignment(variable, assignment, statement, assignmentValue, replaceAssignmentWithValue);
      if (replacedVariable != null) {
        runWriteActionIfWritable(replacedVariable, () -> PhpArgumentWithoutNamedIdentifierInspection
          .doAddNamedArguments(replacedVariable.getProject(), replacedVariable));
      }
      return replacedVariable;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("replace.variable.assignment.with.named.argument");
    }
  }

  @InspectionMessage
  private static String getErrorBatch() {
    return PhpBundle.message("inspection.unused.local.variable.problem.batch");
  }

  public boolean ENABLE_IN_FILE_SCOPE = false;
  public boolean DONT_REPORT_FOREACH_VALUE = true;
  public boolean DONT_REPORT_CATCH_EXCEPTION = true;
  public boolean DONT_REPORT_INSIDE_LIST = false;
  public boolean DONT_REPORT_ASSIGNMENT_TO_NULL = true;
  public boolean DONT_REPORT_INDIRECT_ACCESS = true;

  public boolean isDontReportForeachValue() {
    return DONT_REPORT_FOREACH_VALUE;
  }

  public boolean isDontReportUnusedCatchException(@NotNull final Project project) {
    if (PhpLanguageFeature.NON_CAPTURING_CATCHES.isSupported(project)) return false;
    return DONT_REPORT_CATCH_EXCEPTION;
  }

  public boolean isDontReportInsideList() {
    return DONT_REPORT_INSIDE_LIST;
  }

  public boolean isDontReportAssignmentToNull() {
    return DONT_REPORT_ASSIGNMENT_TO_NULL;
  }

  public boolean isDontReportIndirectAccess() {
    return DONT_REPORT_INDIRECT_ACCESS;
  }

  @Override
  public JComponent createOptionsPanel() {
    return new OptionsPanel().getComponent();
  }
  public class OptionsPanel {
    private JPanel myOptionsPanel;
    private JCheckBox myEnableInFileScopeCheckBox;
    private JCheckBox myDontReportForeachValueCheckBox;
    private JCheckBox myDontReportInsideListCheckBox;
    private JCheckBox myDontReportAssignmentToNull;
    private JCheckBox myDontReportIndirectAccess;

    public OptionsPanel() {
      myEnableInFileScopeCheckBox.setSelected(ENABLE_IN_FILE_SCOPE);
      myEnableInFileScopeCheckBox.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          ENABLE_IN_FILE_SCOPE = myEnableInFileScopeCheckBox.isSelected();
        }
      });
      myDontReportForeachValueCheckBox.setSelected(DONT_REPORT_FOREACH_VALUE);
      myDontReportForeachValueCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          DONT_REPORT_FOREACH_VALUE = myDontReportForeachValueCheckBox.isSelected();
        }
      });
      myDontReportInsideListCheckBox.setSelected(DONT_REPORT_INSIDE_LIST);
      myDontReportInsideListCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          DONT_REPORT_INSIDE_LIST = myDontReportInsideListCheckBox.isSelected();
        }
      });
      myDontReportAssignmentToNull.setSelected(DONT_REPORT_ASSIGNMENT_TO_NULL);
      myDontReportAssignmentToNull.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          DONT_REPORT_ASSIGNMENT_TO_NULL = myDontReportAssignmentToNull.isSelected();
        }
      });
      myDontReportIndirectAccess.setSelected(DONT_REPORT_INDIRECT_ACCESS);
      myDontReportIndirectAccess.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          DONT_REPORT_INDIRECT_ACCESS = myDontReportIndirectAccess.isSelected();
        }
      });
    }

    public JPanel getComponent() {
      return myOptionsPanel;
    }

    {
      // GUI initializer generated by IntelliJ IDEA GUI Designer
      // >>> IMPORTANT!! <<<
      // DO NOT EDIT OR ADD ANY CODE HERE!
      $$$setupUI$$$();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
      myOptionsPanel = new JPanel();
      myOptionsPanel.setLayout(new GridLayoutManager(6, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
      myDontReportForeachValueCheckBox = new JCheckBox();
      myDontReportForeachValueCheckBox.setSelected(false);
      this.$$$loadButtonText$$$(myDontReportForeachValueCheckBox, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                                        .getString("inspection.unused.local.variable.option.description.foreach"));
      myOptionsPanel.add(myDontReportForeachValueCheckBox,
                         new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                             GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                             GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final Spacer spacer1 = new Spacer();
      myOptionsPanel.add(spacer1,
                         new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1,
                                             GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
      myDontReportInsideListCheckBox = new JCheckBox();
      this.$$$loadButtonText$$$(myDontReportInsideListCheckBox,
                                DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                                         .getString("inspection.unused.local.variable.option.description.list"));
      myOptionsPanel.add(myDontReportInsideListCheckBox,
                         new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                             GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                             GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      myEnableInFileScopeCheckBox = new JCheckBox();
      myEnableInFileScopeCheckBox.setSelected(false);
      this.$$$loadButtonText$$$(myEnableInFileScopeCheckBox,
                                DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                                         .getString("inspection.unused.local.variable.option.description.file.scope"));
      myOptionsPanel.add(myEnableInFileScopeCheckBox,
                         new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                             GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                             GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      myDontReportAssignmentToNull = new JCheckBox();
      this.$$$loadButtonText$$$(myDontReportAssignmentToNull,
                                DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                                         .getString("inspection.unused.local.variable.option.description.null"));
      myOptionsPanel.add(myDontReportAssignmentToNull,
                         new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                             GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                             GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      myDontReportIndirectAccess = new JCheckBox();
      this.$$$loadButtonText$$$(myDontReportIndirectAccess,
                                DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                                         .getString("inspection.unused.local.variable.option.indirect.access"));
      myOptionsPanel.add(myDontReportIndirectAccess,
                         new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                             GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                             GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
      return myOptionsPanel;
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
      StringBuffer result = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
          i++;
          if (i == text.length()) break;
          if (!haveMnemonic && text.charAt(i) != '&') {
            haveMnemonic = true;
            mnemonic = text.charAt(i);
            mnemonicIndex = result.length();
          }
        }
        result.append(text.charAt(i));
      }
      component.setText(result.toString());
      if (haveMnemonic) {
        component.setMnemonic(mnemonic);
        component.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }


  }
}
