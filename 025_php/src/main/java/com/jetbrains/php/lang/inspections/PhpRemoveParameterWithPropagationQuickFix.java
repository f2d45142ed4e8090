/*
 * Quick fix that deletes a parameter and, within the parameter's own file, the argument at its
 * position from each call resolving to the parameter's function; the arguments are removed first
 * and the parameter last.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;

/** Removes the parameter from its function and the argument given for it from each call found in the file. */
class PhpRemoveParameterWithPropagationQuickFix implements LocalQuickFix {
  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.remove.parameter.with.propagation");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // The descriptor's element itself counts (strict false), so the problem may sit on the
    // parameter or on anything inside it; with no parameter or no enclosing function nothing
    // changes.
    Parameter parameter = PsiTreeUtil.getParentOfType(element, Parameter.class, false);
    Function function = PsiTreeUtil.getParentOfType(parameter, Function.class);
    if (parameter == null || function == null) return;
    // The position is read while the parameter is still in the list: for f($a, $b, $c) and $b it
    // is 1, so the call f(1, 2, 3) loses the 2.
    int index = java.util.Arrays.asList(function.getParameters()).indexOf(parameter);
    // Only calls in the same file are searched; calls elsewhere keep their argument.
    for (FunctionReference call : PsiTreeUtil.findChildrenOfType(function.getContainingFile(), FunctionReference.class)) {
      // Calls that resolve to another function, and calls where no argument is found at the
      // position (null), are left unchanged.
      PsiElement argument = call.resolve() == function ? call.getParameter(index) : null;
      // The comma token type is passed so that the separator next to the argument can go with it.
      if (argument != null) PhpCodeEditUtil.removeStatementWithDelivery(argument, PhpTokenTypes.opCOMMA);
    }
    PhpCodeEditUtil.removeStatementWithDelivery(parameter, PhpTokenTypes.opCOMMA);
  }
}
