/*
 * Reports a foreach key or value variable that replaces a variable defined earlier with a
 * non-primitive type, when that variable is read after the loop. The visitor finds the foreach
 * statement's instruction in its scope's control flow, then the foreach host instruction that
 * follows it. Key and value are checked one by one. Each needs two things: a forward walk from the
 * host's exits must meet a read of the name before any other access. A backward walk that ignores
 * back edges must meet a matching parameter, or an assignment whose resolved type is non-empty and
 * not a non-extendable primitive.
 */
package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpStatementInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpForeachHostInstructionImpl;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpForeachVariableOverwritesAlreadyDefinedVariableInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpForeach(ForeachStatement foreach) {
        Variable key = foreach.getKey();
        Variable value = foreach.getValue();
        // Either part may be missing; the check runs when at least one exists, and doCheck skips a
        // null one.
        if (key == null && value == null) {
          return;
        }

        // The scope holder owns the control flow that contains the foreach; without it there is no
        // graph to walk.
        PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(foreach);
        if (scopeHolder == null) {
          return;
        }

        PhpStatementInstruction statementInstruction = PhpControlFlowUtil.getStatementInstruction(scopeHolder.getControlFlow(), foreach);
        if (statementInstruction == null) {
          return;
        }

        // Without the host instruction there are no loop exits to start the forward walk from.
        PhpForeachHostInstructionImpl foreachHostInstruction = findForeachHostInstruction(statementInstruction);
        if (foreachHostInstruction == null) {
          return;
        }

        // Key and value are checked separately, so both can be reported for the same foreach.
        doCheck(key, statementInstruction, foreachHostInstruction);
        doCheck(value, statementInstruction, foreachHostInstruction);
      }

      private void doCheck(Variable key, PhpStatementInstruction statementInstruction, PhpForeachHostInstructionImpl foreachHostInstruction) {
        // The forward walk runs first; the backward walk runs only when a read after the loop was
        // found.
        if (key != null &&
            readAfterForeachExists(key, statementInstruction, foreachHostInstruction) &&
            definitionBeforeForeachWithNonPrimitiveType(key, statementInstruction)) {
          holder.registerProblem(key, PhpBundle.message("inspection.php.foreach.variable.overwrite.already.defined.variable"),
                                 LocalQuickFix.EMPTY_ARRAY);
        }
      }

      // Each out edge of the host instruction is walked separately, and the loop breaks once a
      // read is found. On a path, the first access to the name decides: a read sets the flag,
      // while a write or other access ends that path without it.
      private boolean readAfterForeachExists(Variable key, PhpStatementInstruction statementInstruction, PhpForeachHostInstructionImpl foreachHostInstruction) {
        Ref<Boolean> readBeforeWriteExists = new Ref<>(false);
        for (PhpInstruction outInstruction : foreachHostInstruction.getOutInstructions()) {
          if (readBeforeWriteExists.get()) {
            break;
          }
          PhpControlFlowUtil.processSuccessors(outInstruction, false, new PhpInstructionProcessor() {
            @Override
            public boolean processInstruction(PhpInstruction instruction) {
              // stop at instructions that precede the foreach statement
              if (instruction.num() < statementInstruction.num()) {
                return false;
              }
              return super.processInstruction(instruction);
            }

            @Override
            public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
              // A false result from the default handling ends the walk before the name is
              // compared.
              if (!super.processAccessVariableInstruction(instruction)) {
                return false;
              }
              CharSequence name = instruction.getVariableName();
              if (PhpLangUtil.equalsVariableNames(name, key.getName())) {
                PhpAccessInstruction.Access access = instruction.getAccess();
                if (access.isRead()) {
                  readBeforeWriteExists.set(true);
                }
                return false;
              }
              return super.processAccessVariableInstruction(instruction);
            }
          });
        }

        return readBeforeWriteExists.get();
      }

      private boolean definitionBeforeForeachWithNonPrimitiveType(Variable key, PhpStatementInstruction statementInstruction) {
        Ref<Boolean> definitionBeforeForeachExists = new Ref<>(false);
        // Back edges are skipped, so only instructions reached along forward paths into the
        // foreach count as earlier definitions.
        PhpControlFlowUtil.processPredecessorsIgnoreBackEdges(statementInstruction, false, new PhpInstructionProcessor() {
          @Override
          public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
            // a parameter with the same name counts as an earlier definition
            Function function = PhpPsiUtil.getParentByCondition(key, Function.INSTANCEOF);
            if (function != null &&
                ContainerUtil.exists(function.getParameters(),
                                     parameter -> PhpLangUtil.equalsParameterNames(key.getName(), parameter.getName()))) {
              definitionBeforeForeachExists.set(true);
            }
            return super.processEntryPointInstruction(instruction);
          }

          @Override
          public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
            if (instruction.getAccess().isWrite() || instruction.getAccess().isWriteRef()) {
              CharSequence name = instruction.getVariableName();
              if (PhpLangUtil.equalsVariableNames(name, key.getName())) {
                // A write with no assigned value stops this path without setting the flag.
                PsiElement value = ((PhpAccessVariableInstructionImpl)instruction).getAssignedValue();
                if (value != null) {
                  PhpType assignedType = new PhpType().add(value).global(holder.getProject());
                  // The assigned expression's type is resolved globally. For example, $item = new
                  // Foo() counts, while an empty type or a non-extendable primitive such as int
                  // does not.
                  if (!assignedType.isEmpty() && !assignedType.isNotExtendablePrimitiveType()) {
                    definitionBeforeForeachExists.set(true);
                  }
                }
                // The nearest write of the name on a path ends that path, so older assignments
                // behind it are never examined.
                return false;
              }
            }

            // Instructions that are not a matching write keep the backward walk going.
            return true;
          }
        });
        return definitionBeforeForeachExists.get();
      }
    };
  }

  /**
   * Scans forward from the statement for the foreach host whose anchor is this same statement
   * object, and returns null if none is reached.
   */
  private static @Nullable PhpForeachHostInstructionImpl findForeachHostInstruction(PhpStatementInstruction statementInstruction) {
    Ref<PhpForeachHostInstructionImpl> res = new Ref<>(null);
    Statement foreachStatement = statementInstruction.getStatement();

    PhpControlFlowUtil.processSuccessors(statementInstruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processHostInstruction(PhpHostInstruction instruction) {
        if (instruction instanceof PhpForeachHostInstructionImpl && instruction.getAnchor() == foreachStatement) {
          res.set((PhpForeachHostInstructionImpl)instruction);
          return false;
        }
        return super.processHostInstruction(instruction);
      }
    });

    return res.get();
  }
}
