/*
 * Flags PHP constant references that resolve to nothing and are not built-in constants. A
 * reaching-definitions pass, built with the name DEFINED, then sets two flags. If no definition
 * can reach the use, it reports the first message with an import fix. If a definition can reach it
 * but may also be missing, it reports the second message.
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
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessConstantInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpDFAUtil;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpReachingDefinitionsDFAnalyzer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.quickfix.PhpImportConstantQuickFix;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpUndefinedConstantInspection extends PhpInspection {
  private static final LocalQuickFix[] FIXES = {PhpImportConstantQuickFix.INSTANCE};

  public static final String DEFINED = "defined";
  /**
   * Shared static analyzer, also used when callers run processDfaReachability on their own.
   */
  public static final PhpReachingDefinitionsDFAnalyzer DF_ANALYZER =
    new PhpSimpleFunctionDefinedDFAnalyzer(DEFINED);

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean onTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpConstantReference(ConstantReference reference) {
        String name = reference.getName();
        // Blank names and references without a name node cannot be anchored or resolved, so they
        // are skipped.
        if (StringUtil.isEmptyOrSpaces(name)) {
          return;
        }

        ASTNode nameNode = reference.getNameNode();
        if (nameNode == null) {
          return;
        }

        // Built-in constant, never treated "undefined", e.g.:
        // PHP_BINDIR, PHP_BINARY, PHP_EOL, E_NOTICE ...
        if (PhpLangUtil.isBuiltInConstant(name)) {
          return;
        }

        ResolveResult[] constants = ((PsiPolyVariantReference)reference.getReference()).multiResolve(false);

        // Only references that resolve to no declaration go on to the flow analysis.
        if (constants.length == 0) {
          // Both flags start false; if the analysis does not run, canBeDefined stays false and the
          // reference counts as undefined.
          Ref<Boolean> canBeDefined = Ref.create(false);
          Ref<Boolean> canBeUndefined = Ref.create(false);

          processDfaReachability(reference, canBeDefined, canBeUndefined);

          // Flag table: defined false gives problem 1 with the fix; defined true and undefined
          // true give problem 2; defined true and undefined false give nothing.
          if (!canBeDefined.get()) {
            holder.registerProblem(nameNode.getPsi(), getPROBLEM_1(), FIXES);
          }
          else if (canBeUndefined.get()) {
            holder.registerProblem(nameNode.getPsi(), getPROBLEM_2());
          }
        }
      }
    };
  }

  public static void processDfaReachability(ConstantReference reference, Ref<Boolean> canBeDefined, Ref<Boolean> canBeUndefined) {
    PhpInstruction instruction =
      PhpControlFlowUtil.getAccessInstruction(reference, PhpAccessConstantInstruction.class);
    String name = reference.getName();
    // Without an access instruction in the control flow or a name, the flags are left as the
    // caller set them.
    if (instruction != null && name != null) {
      PhpDFAUtil.performReachingDefinitions(instruction, canBeDefined, canBeUndefined, name, DF_ANALYZER);
    }
  }

  @InspectionMessage
  private static String getPROBLEM_1() {
    return PhpBundle.message("inspection.undefined.constant.problem1");
  }

  @InspectionMessage
  private static String getPROBLEM_2() {
    return PhpBundle.message("inspection.undefined.constant.problem2");
  }
}
