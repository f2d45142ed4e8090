// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

public interface ParameterListOwner extends PhpPsiElement {
  /** The parameters of a function, the arguments of a call. */
  PsiElement[] getParameters();

  PsiElement getParameter(int index);
}
