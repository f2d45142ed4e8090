// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface NewExpression extends PhpExpression, ParameterListOwner {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpNewExpression(this);
    else visitor.visitElement(this);
  }

  default ClassReference getClassReference() {
    return PsiTreeUtil.getChildOfType(this, ClassReference.class);
  }

  default ParameterList getParameterList() {
    return PsiTreeUtil.getChildOfType(this, ParameterList.class);
  }

  default com.intellij.psi.PsiElement[] getParameters() {
    ParameterList list = getParameterList();
    return list == null ? com.intellij.psi.PsiElement.EMPTY_ARRAY : list.getParameters();
  }

  @Override
  default com.intellij.psi.PsiElement getParameter(int index) {
    com.intellij.psi.PsiElement[] parameters = getParameters();
    return index >= 0 && index < parameters.length ? parameters[index] : null;
  }
}
