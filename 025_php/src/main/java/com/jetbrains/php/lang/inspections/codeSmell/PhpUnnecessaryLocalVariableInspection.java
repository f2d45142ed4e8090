/*
 * Reports a local variable that is assigned in a statement of its own and then returned, thrown or
 * yielded by the very next statement, and offers to inline it. For each such assignment the
 * visitor finds the following statement, skipping whitespace and comments. It accepts that
 * statement only when it is an exit whose argument is a variable with a matching name. Control
 * flow then confirms that the nearest earlier write reaching that use is this assignment. Cases
 * that depend on references are excluded, and the quick fix repeats the lookup before handing the
 * use to the inline-variable refactoring.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.PhpPassByRefInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StatementWithArgument;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.StatementImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.PhpRefactoringErrorException;
import com.jetbrains.php.refactoring.inline.PhpInlineVariableHandler;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnnecessaryLocalVariableInspection extends PhpInspection {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpAssignmentExpression(AssignmentExpression assignmentExpression) {
        // An assignment that shares its statement with anything else, as in f($x = 1), cannot be
        // dropped on its own and is skipped, as are self-assignments.
        if (assignmentExpression instanceof SelfAssignmentExpression || !isSingleStatement(assignmentExpression)) {
          return;
        }
        // Any assignment target that is not a plain Variable makes tryCast return null, which ends
        // the check.
        final Variable variable = ObjectUtils.tryCast(assignmentExpression.getVariable(), Variable.class);
        if (variable == null) {
          return;
        }
        // Superglobals are visible outside the function, so a write to one is never reported.
        if (PhpLangUtil.isSuperGlobal(variable.getName())) {
          return;
        }
        Variable exitInstructionArgumentVariable = getNextExitInstructionArgumentVariable(variable);
        if (isImmediatelyUsedInExitInstruction(variable, exitInstructionArgumentVariable)) {
          final PsiElement resolvedAssignmentVariable = variable.resolve();
          // Assigning to a by-reference parameter changes the caller's variable, so that write
          // must stay even when the value is returned next.
          if (resolvedAssignmentVariable instanceof Parameter && ((Parameter)resolvedAssignmentVariable).isPassByRef()) {
            return;
          }
         // A function that returns by reference returns the variable itself. The report is then
         // kept only if the assigned value can be passed by reference, and a missing value fails
         // that test.
         if (exitInstructionArgumentVariable.getParent() instanceof PhpReturn) {
            final Function function = (Function)PhpPsiUtil.getParentByCondition(exitInstructionArgumentVariable, Function.INSTANCEOF);
            if (function != null && function.isReturningByReference()) {
              final PhpPsiElement assignedValue = assignmentExpression.getValue();
              if (assignedValue == null || !PhpPassByRefInspection.canBePassByReference(assignedValue)) {
                return;
              }
            }
          }
          holder.registerProblem(
            variable,
            PhpBundle.message("unnecessary.local.variable"),
            new PhpInlineVariableQuickFix(variable)
          );
        }
      }
    };
  }

  private static boolean isExitStatement(StatementWithArgument s) {
    // A throw is recognised by the statement's first child rather than by the statement's own
    // type.
    return s instanceof PhpReturn || s.getFirstChild() instanceof PhpThrowExpression || s instanceof PhpYield;
  }

  private static boolean isSingleStatement(AssignmentExpression parentAssignmentExpression) {
    final PsiElement parentStatement = parentAssignmentExpression.getParent();
    if (!(parentStatement instanceof Statement)) {
      return false;
    }
    final PsiElement[] children = parentStatement.getChildren();
    // The assignment must be the statement's only child element.
    return children.length == 1 && children[0] == parentAssignmentExpression;
  }

  @Nullable
  private static Variable getNextExitInstructionArgumentVariable(@NotNull PsiElement variable) {
    // The search starts from the enclosing statement, so the visitor (from the assignment target)
    // and the quick fix (from its start element) both reach the same next statement.
    final PsiElement statement = PhpPsiUtil.getParentByCondition(variable, Statement.INSTANCEOF);
    StatementWithArgument nextStatementWithArgument = getNextStatementWithArgument(statement);
    if (nextStatementWithArgument != null && isExitStatement(nextStatementWithArgument)) {
      return ObjectUtils.tryCast(nextStatementWithArgument.getArgument(), Variable.class);
    }
    return null;
  }

  @Nullable
  private static StatementWithArgument getNextStatementWithArgument(@Nullable PsiElement statement) {
    if (statement == null) {
      return null;
    }
    // Whitespace and comments are skipped, so a trailing comment between $x = f(); and return $x;
    // still counts as adjacent. Any other sibling, or null at the end of the block, ends the
    // search.
    do {
      statement = statement.getNextSibling();
    } while (statement instanceof PsiWhiteSpace || statement instanceof PsiComment);
    if (statement instanceof StatementWithArgument) {
      return (StatementWithArgument)statement;
    }
    // A plain statement whose only child is a statement with an argument is unwrapped one level,
    // so the exit check sees the inner node.
    if (statement instanceof StatementImpl && statement.getChildren().length == 1) {
      return ObjectUtils.tryCast(statement.getChildren()[0], StatementWithArgument.class);
    }
    return null;
  }

  private static boolean isImmediatelyUsedInExitInstruction(@NotNull Variable variable, Variable exitInstructionArgumentVariable) {
    // A null argument (not a variable, or no exit statement) fails at once. Otherwise the names
    // must match, and control flow must tie the use to this assignment.
    return exitInstructionArgumentVariable != null
           && PhpLangUtil.equalsClassNames(exitInstructionArgumentVariable.getName(), variable.getName())
           && isResolvedToVariable(exitInstructionArgumentVariable, variable);
  }

  private static boolean isResolvedToVariable(Variable exitInstructionArgumentVariable, Variable variable) {
    final PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(exitInstructionArgumentVariable, PhpAccessVariableInstruction.class);
    if (instruction == null) {
      return false;
    }
    // Starts as true, and becomes false when the nearest earlier write is a different assignment.
    final Ref<Boolean> result = new Ref<>(true);
    // The walk goes backward from the use. Reads are passed to the default handling and the walk
    // continues. The first write reached decides the result, and returning false stops the walk.
    PhpControlFlowUtil.processPreviousVariableAccesses(instruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        if (instruction.getAccess().isWrite()) {
          // For $x = a(); return $x; the first write reached is this same $x, so the result stays
          // true. Any other write to $x in between would make it false.
          if (instruction.getAnchor() != variable) {
            result.set(false);
          }
          return false;
        }
        return super.processAccessVariableInstruction(instruction);
      }
    });
    return result.get();
  }

  private final static class PhpInlineVariableQuickFix extends LocalQuickFixOnPsiElement {
    private PhpInlineVariableQuickFix(Variable variable) {
      super(variable);
    }

    @NotNull
    @Override
    public String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // The fix is bound to the assignment target, but the inline handler is given the use site,
      // so the returned variable is looked up again. If no exit statement follows any more,
      // nothing happens.
      Variable exitInstructionArgumentVariable = getNextExitInstructionArgumentVariable(startElement);
      if (exitInstructionArgumentVariable == null) {
        return;
      }
      try {
        // A refactoring error ends the fix without any message to the user.
        PhpInlineVariableHandler.invoke(project, null, exitInstructionArgumentVariable);
      }
      catch (PhpRefactoringErrorException ignore) {
      }
    }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("php.inline.variable.quick.fix.family.name");
    }
  }
}
