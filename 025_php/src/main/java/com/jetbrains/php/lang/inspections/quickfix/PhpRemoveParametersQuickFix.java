package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;

import java.util.Collection;

/** Removes the parameter from its function; subclasses remove several at once with {@link #removeParameters}. */
public class PhpRemoveParametersQuickFix implements LocalQuickFix {
  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.remove.parameters");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // The element itself counts when it is the parameter.
    Parameter parameter = PsiTreeUtil.getParentOfType(element, Parameter.class, false);
    // The parameter goes together with its separating comma.
    if (parameter != null) PhpCodeEditUtil.removeStatementWithDelivery(parameter, PhpTokenTypes.opCOMMA);
  }

  /** Removes the given parameters of the function, each with the comma that separates it from the next. */
  protected void removeParameters(Function function, Collection<Parameter> parameters) {
    // Walks the function's own parameters, so given parameters of another function are ignored and
    // removal follows declaration order.
    for (Parameter parameter : function.getParameters()) {
      // Membership uses the collection's contains, so duplicates in it remove a parameter only
      // once.
      if (parameters.contains(parameter)) PhpCodeEditUtil.removeStatementWithDelivery(parameter, PhpTokenTypes.opCOMMA);
    }
  }
}
