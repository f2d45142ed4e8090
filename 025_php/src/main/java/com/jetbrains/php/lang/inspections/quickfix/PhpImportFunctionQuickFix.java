/*
 * Quick fix that looks up all functions with the called name in the project index. Only when one
 * function matches does it add a use function statement for that function's fully qualified name
 * to the reference's use-statement scope.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.refactoring.PhpAliasImporter;

import java.util.Collection;

/** Imports the called function with {@code use function} when exactly one function of its name exists. */
public class PhpImportFunctionQuickFix implements LocalQuickFix {
  /**
   * Shared instance; the fix holds no state.
   */
  public static final PhpImportFunctionQuickFix INSTANCE = new PhpImportFunctionQuickFix();

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.import.function");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // Non-strict lookup: the problem element itself may be the call.
    FunctionReference reference = PsiTreeUtil.getParentOfType(element, FunctionReference.class, false);
    if (reference == null) return;
    Collection<Function> functions = PhpIndex.getInstance(project).getFunctionsByName(reference.getName());
    // No match or several matches leave the file unchanged, since the import would not be
    // unambiguous.
    if (functions.size() == 1) PhpAliasImporter.insertUseStatementWithKeyword("function", functions.iterator().next().getFQN(), null, PhpCodeInsightUtil.findScopeForUseOperator(reference));
  }
}
