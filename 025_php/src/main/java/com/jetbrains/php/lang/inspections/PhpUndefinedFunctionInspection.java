/*
 * Flags PHP function calls whose name resolves to no function. The call's control-flow instruction
 * feeds a reaching-definitions pass, built with the name FUNCTION_EXISTS, which sets whether the
 * function can be defined or left undefined there. A call that can never be defined gets the first
 * message with import and rename fixes. One that is defined only on some paths gets the second
 * message.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpDFAUtil;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpReachingDefinitionsDFAnalyzer;
import com.jetbrains.php.lang.inspections.quickfix.PhpImportFunctionQuickFix;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpUndefinedFunctionInspection extends PhpInspection {
  private static final LocalQuickFix[] FIXES = {PhpImportFunctionQuickFix.INSTANCE};

  public static final String FUNCTION_EXISTS = "function_exists";
  /**
   * Shared static analyzer, also used through the public processDfaReachability.
   */
  public static final PhpReachingDefinitionsDFAnalyzer DF_ANALYZER =
    new PhpSimpleFunctionDefinedDFAnalyzer(FUNCTION_EXISTS);

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean onTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        String name = reference.getName();
        // Calls with a blank name or no name node are skipped, since there is nothing to resolve
        // or mark.
        if (StringUtil.isEmptyOrSpaces(name)) {
          return;
        }

        ASTNode nameNode = reference.getNameNode();
        if (nameNode == null) {
          return;
        }

        ResolveResult[] resolveResults = ((PsiPolyVariantReference)reference.getReference()).multiResolve(false);

        // Resolved calls are never reported; the flow analysis runs only for unresolved ones.
        if (resolveResults.length == 0) {
          // Both flags start false, so a call with no call instruction is reported as never
          // defined.
          Ref<Boolean> canBeDefined = Ref.create(false);
          Ref<Boolean> canBeUndefined = Ref.create(false);

          processDfaReachability(reference, canBeDefined, canBeUndefined);

          if (!canBeDefined.get()) {
            // appendQuickFix adds a rename fix for this reference to the import fix.
            holder.registerProblem(nameNode.getPsi(), getPROBLEM_1(), PhpRenameWrongReferenceQuickFix.appendQuickFix(reference, FIXES));
          }
          else if (canBeUndefined.get()) {
            holder.registerProblem(nameNode.getPsi(), getPROBLEM_2());
          }
        }
      }
    };
  }

  public static void processDfaReachability(FunctionReference reference, Ref<Boolean> canBeDefined, Ref<Boolean> canBeUndefined) {
    PhpInstruction instruction = PhpControlFlowUtil.getCallInstruction(reference);
    String name = reference.getName();
    // With no call instruction or name, no analysis runs and the flags keep the values the caller
    // gave.
    if (instruction != null && name != null) {
      PhpDFAUtil.performReachingDefinitions(instruction, canBeDefined, canBeUndefined, name, DF_ANALYZER);
    }
  }

  @InspectionMessage
  private static String getPROBLEM_1() {
    return PhpBundle.message("inspection.undefined.function.problem1");
  }

  @InspectionMessage
  private static String getPROBLEM_2() {
    return PhpBundle.message("inspection.undefined.function.problem2");
  }
}
