package com.jetbrains.php.refactoring.extractMethod;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.List;
import java.util.Set;

/**
 * Folds parameters of the extracted method: passes one value where the fragment uses several that come from it. The
 * PHP extract method of this part has no such rule: no parameter is foldable, so none is folded or dropped.
 */
public class PhpParametersFolder {
  public boolean isParametersFoldable() {
    return false;
  }

  public void setFoldingSelected(boolean selected) {
  }

  public void foldParametersIfNeeded(PhpExtractMethodCodeFragment fragment, Set<PhpPsiElement> inputVariables,
                                     List<PhpExtractMethodParameterInfo> parameterInfos) {
  }

  public boolean isParameterSafeToDelete(PhpExtractMethodCodeFragment fragment, PhpExtractMethodParameterInfo info) {
    return false;
  }

  public void foldParameterUsagesInBodyIfNeeded(PsiElement function, Set<PhpPsiElement> inputVariables) {
  }

  /** The arguments of the call that replaces the fragment: the variables of the parameters, in order. */
  public List<String> generateCallArguments(List<PhpExtractMethodParameterInfo> parameters) {
    List<String> arguments = new java.util.ArrayList<>();
    // The call passes the original variable, not the edited name: a parameter of $x renamed $y is
    // still called with $x.
    for (PhpExtractMethodParameterInfo parameter : parameters) arguments.add("$" + parameter.getName());
    return arguments;
  }
}
