// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

public interface ParameterListOwner extends PsiElement {
  Parameter[] getParameters();

  Parameter getParameter(int index);
}
