// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.List;

public interface ParameterList extends PhpPsiElement {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpParameterList(this);
    else visitor.visitElement(this);
  }
  Condition<PsiElement> INSTANCEOF = element -> element instanceof ParameterList;

  default PsiElement[] getParameters() {
    List<PsiElement> parameters = new ArrayList<>();
    for (PsiElement child : getChildren()) if (child instanceof PhpPsiElement) parameters.add(child);
    return parameters.toArray(PsiElement.EMPTY_ARRAY);
  }

  default PsiElement getParameter(int index) {
    PsiElement[] parameters = getParameters();
    return index >= 0 && index < parameters.length ? parameters[index] : null;
  }
}
