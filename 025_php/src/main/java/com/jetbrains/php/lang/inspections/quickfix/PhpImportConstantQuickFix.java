/*
 * Quick fix that asks the project index for every constant with the referenced name. When there is
 * exactly one, it adds a use const statement for that constant's fully qualified name to the scope
 * that takes use statements for the reference.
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
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.refactoring.PhpAliasImporter;

import java.util.Collection;

/** Imports the constant with {@code use const} when exactly one constant of its name exists. */
public class PhpImportConstantQuickFix implements LocalQuickFix {
  /**
   * Shared instance; no state.
   */
  public static final PhpImportConstantQuickFix INSTANCE = new PhpImportConstantQuickFix();

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.import.constant");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // Non-strict lookup, so the problem element may be the reference itself.
    ConstantReference reference = PsiTreeUtil.getParentOfType(element, ConstantReference.class, false);
    if (reference == null) return;
    Collection<? extends PhpNamedElement> constants = PhpIndex.getInstance(project).getConstantsByName(reference.getName());
    // With zero or several candidates nothing is inserted, because the name would not pick one
    // constant.
    if (constants.size() == 1) PhpAliasImporter.insertUseStatementWithKeyword("const", constants.iterator().next().getFQN(), null, PhpCodeInsightUtil.findScopeForUseOperator(reference));
  }
}
