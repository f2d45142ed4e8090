/*
 * Reports a write into an array element of a by-value function parameter when no later code reads
 * that variable, and offers to make the parameter by-reference. For each array access expression,
 * the visitor takes its control-flow instruction and keeps only writes whose variable is a
 * by-value parameter of the enclosing function. That parameter's type must be empty or an array.
 * It then walks the flow graph backwards to drop variables already written or bound by reference
 * earlier. It walks forwards to find any later read; only when none exists is the problem
 * registered.
 */
package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableInferredTypeAnalyzerProcessor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpArrayWriteIsNotUsedInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpArrayAccessExpression(ArrayAccessExpression expression) {
        // Expressions that have no array access instruction in the control flow are ignored.
        PhpArrayAccessInstruction instruction = PhpControlFlowUtil.getAccessInstruction(expression, PhpArrayAccessInstruction.class);
        if (instruction == null) {
          return;
        }

        PhpAccessInstruction.Access access = instruction.getAccess();
        if (!access.isWrite()) {
          return;
        }

        // A null name means there is no plain variable to check; superglobals are skipped because
        // their writes outlive the function call in PHP.
        CharSequence variableName = PhpVariableInferredTypeAnalyzerProcessor.getBaseVariableName(instruction);
        if (variableName == null || PhpLangUtil.isSuperGlobal(variableName)) {
          return;
        }

        // Only a parameter of the enclosing function that is not declared with & is relevant; a
        // by-reference parameter already carries the write back to the caller.
        Parameter parameter = findNonPassByRefParameter(expression, variableName);
        if (parameter == null) {
          return;
        }

        PhpType parameterType = parameter.getGlobalType();
        // An empty type (nothing known) still counts. Any other type must be an array type, so an
        // object-typed parameter is not reported.
        if (!parameterType.isEmpty() && !PhpType.isArray(parameterType)) {
          return;
        }

        // An earlier write, by-reference write or by-reference read, such as a reassignment or
        // binding with &, means the variable may no longer hold just the passed-in copy, so
        // nothing is reported.
        if (writeArrayAccessExistsBefore(instruction, variableName)) {
          return;
        }

        // The quick fix targets the parameter, not the flagged expression.
        if (!followingReadAccessExists(instruction, variableName)) {
          holder.registerProblem(expression, PhpBundle.message("inspection.message.array.write.access.unused"),
                                 new LocalQuickFix[]{new PhpAddByRefToParameterQuickFix(parameter)});
        }
      }

      // Walks every path after the write and stops as soon as a read or by-reference read of the
      // same name is found, setting the flag. Any other instruction lets the walk continue through
      // the default handling.
      private boolean followingReadAccessExists(PhpArrayAccessInstruction instruction, CharSequence variableName) {
        Ref<Boolean> variableReadAccessExists = new Ref<>(false);
        PhpControlFlowUtil.processSuccessors(instruction, false, new PhpInstructionProcessor() {
          @Override
          public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
            if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), variableName)) {
              PhpAccessInstruction.Access access = instruction.getAccess();
              if (access.isRead() || access.isReadRef()) {
                variableReadAccessExists.set(true);
                return false;
              }
            }
            return super.processAccessVariableInstruction(instruction);
          }
        });
        return variableReadAccessExists.get();
      }
    };
  }

  /**
   * Walks paths before the write. The first matching write, by-reference write or by-reference
   * read stops the whole walk with the flag set; any other instruction returns true to keep going.
   */
  private static boolean writeArrayAccessExistsBefore(PhpArrayAccessInstruction instruction, CharSequence variableName) {
    Ref<Boolean> writeAccessExists = new Ref<>(false);
    PhpControlFlowUtil.processPredecessors(instruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), variableName)) {
          PhpAccessInstruction.Access access = instruction.getAccess();
          if (access.isWrite() || access.isWriteRef() || access.isReadRef()) {
            writeAccessExists.set(true);
            return false;
          }
        }
        return true;
      }
    });
    return writeAccessExists.get();
  }

  /**
   * Returns null when the expression is outside a function, when no parameter's name matches, or
   * when the matching parameter is already by-reference.
   */
  private static Parameter findNonPassByRefParameter(ArrayAccessExpression expression, CharSequence variableName) {
    Function function = PhpPsiUtil.getParentByCondition(expression, Function.INSTANCEOF);
    Parameter parameter = function != null ?
                          ContainerUtil.find(function.getParameters(),
                                             parameter1 -> PhpLangUtil.equalsParameterNames(parameter1.getName(), variableName)) :
                          null;
    return parameter != null && !parameter.isPassByRef() ? parameter : null;
  }

  /**
   * The parameter is held by the base class. The name is copied at construction so the fix text
   * does not need the element.
   */
  private static class PhpAddByRefToParameterQuickFix extends LocalQuickFixOnPsiElement {
    private final @NotNull @NlsSafe String myName;

    private PhpAddByRefToParameterQuickFix(Parameter parameter) {
      super(parameter);
      myName = parameter.getName();
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return PhpBundle.message("intention.name.add.to.parameter", myName);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // The parameter may have been made by-reference after the problem was reported, so a second
      // & is never added.
      if (((Parameter)startElement).isPassByRef()) {
        return;
      }
      // the '&' goes before '...' of a variadic parameter, otherwise before the name
      PsiElement anchorToInsertRefBefore = PhpPsiUtil.getChildOfType(startElement, PhpTokenTypes.opVARIADIC);
      if (anchorToInsertRefBefore == null) {
        anchorToInsertRefBefore = ((Parameter)startElement).getNameIdentifier();
      }
      // If neither a variadic token nor a name identifier exists, the parameter is left unchanged.
      if (anchorToInsertRefBefore != null) {
        // The & token is obtained by parsing a small function text and taking its first opBIT_AND
        // element, then inserted as a child of the parameter.
        startElement.addBefore(PhpPsiElementFactory.createFromText(project, PhpTokenTypes.opBIT_AND, "function a(&$f) {}"),
                               anchorToInsertRefBefore);
      }
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.add.to.parameter");
    }
  }
}
