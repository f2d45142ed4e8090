/*
 * Quick fix that finds the function around the problem element and replaces its return type
 * declaration with the union of the declared and inferred types stored at construction. A function
 * with no return type declaration is left unchanged, so the fix only widens a type that is already
 * written.
 */
package com.jetbrains.php.lang.inspections.quickfix.type;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** Widens the declared return type of the function by the type it returns. */
public class PhpChangeReturnTypeQuickFix implements LocalQuickFix {
  private final PhpType myDeclaredType;
  private final PhpType myInferredType;

  public PhpChangeReturnTypeQuickFix(Project project, PhpType declaredType, PhpType inferredType) {
    myDeclaredType = declaredType;
    myInferredType = inferredType;
  }

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.change.return.type");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    // Strict search: only ancestors count, so the problem element has to lie inside the function,
    // for example a returned value.
    Function function = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), Function.class);
    if (function == null || function.getReturnType() == null) return;
    function.getReturnType().update(new PhpType().add(myDeclaredType).add(myInferredType));
  }
}
