// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.Set;

/** An element with its own variables and control flow: a function or a file. */
public interface PhpScopeHolder extends PhpPsiElement {
  Condition<PsiElement> INSTANCE_OF = element -> element instanceof PhpScopeHolder;

  PhpScope getScope();

  default PhpControlFlow getControlFlow() {
    return getScope().getControlFlow();
  }

  /** Variables that exist in the scope without being assigned in it. */
  default Set<CharSequence> getPredefinedVariables() {
    return Set.of();
  }
}
