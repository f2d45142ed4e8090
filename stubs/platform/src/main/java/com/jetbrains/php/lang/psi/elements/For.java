// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface For extends ControlStatement {
  com.intellij.openapi.util.Condition<com.intellij.psi.PsiElement> INSTANCEOF = element -> element instanceof For;

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpFor(this);
    else visitor.visitElement(this);
  }

  /** The expressions before the first {@code ;} in the parentheses. */
  default PhpPsiElement[] getInitialExpressions() {
    return forPart(0);
  }

  default PhpPsiElement[] getConditionalExpressions() {
    return forPart(1);
  }

  default PhpPsiElement[] getRepeatedExpressions() {
    return forPart(2);
  }

  private PhpPsiElement[] forPart(int index) {
    java.util.List<PhpPsiElement> part = new java.util.ArrayList<>();
    int current = 0;
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (";".equals(child.getText()) && !(child instanceof PhpPsiElement)) current++;
      else if (current == index && child instanceof PhpPsiElement && !(child instanceof Statement)) part.add((PhpPsiElement)child);
    }
    return part.toArray(PhpPsiElement.EMPTY_ARRAY);
  }
}
