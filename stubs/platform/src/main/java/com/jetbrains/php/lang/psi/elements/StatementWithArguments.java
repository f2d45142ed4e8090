// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

/** A statement of a keyword and its arguments, such as echo, isset or unset. */
public interface StatementWithArguments extends PhpPsiElement {
  default PsiElement[] getArguments() {
    java.util.List<PsiElement> arguments = new java.util.ArrayList<>();
    for (PsiElement child : getChildren()) if (child instanceof PhpPsiElement) arguments.add(child);
    return arguments.toArray(PsiElement.EMPTY_ARRAY);
  }
}
