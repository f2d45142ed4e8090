/*
 * Quick fix that, applied at a call, resolves the called function and replaces the type
 * declaration of one of its parameters with the union of two types fixed when the fix was built.
 * The constructor stores the index and both types, and applyFix walks up to the call, resolves it
 * and rewrites that one declaration.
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

/** Gives a parameter the type of the argument given for it, or widens its declared type by it. */
public class PhpChangeParameterTypeQuickFix implements LocalQuickFix {
  /**
   * Zero-based index into the callee's parameters; an index at or past their count leaves the code
   * unchanged.
   */
  private final int myParameterIndex;
  private final PhpType myDeclaredType;
  private final PhpType myInferredType;

  public PhpChangeParameterTypeQuickFix(Project project, int parameterIndex, PhpType declaredType, PhpType inferredType, boolean onTheFly) {
    myParameterIndex = parameterIndex;
    myDeclaredType = declaredType;
    myInferredType = inferredType;
  }

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.change.parameter.type");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    FunctionReference call = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), FunctionReference.class, false);
    PsiElement callee = call == null ? null : call.resolve();
    if (!(callee instanceof Function)) return;
    Parameter[] parameters = ((Function)callee).getParameters();
    if (myParameterIndex >= parameters.length || parameters[myParameterIndex].getTypeDeclaration() == null) return;
    // Adding both types keeps the old ones: a declared int with an inferred string gives a
    // declaration that names both.
    parameters[myParameterIndex].getTypeDeclaration().update(new PhpType().add(myDeclaredType).add(myInferredType));
  }
}
