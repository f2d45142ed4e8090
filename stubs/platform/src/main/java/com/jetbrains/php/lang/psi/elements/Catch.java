// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.List;

public interface Catch extends PhpPsiElement {
  com.intellij.openapi.util.Condition<com.intellij.psi.PsiElement> INSTANCEOF = element -> element instanceof Catch;

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpCatch(this);
    else visitor.visitElement(this);
  }

  /** The classes of the caught exceptions. */
  default List<ClassReference> getExceptionTypes() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, ClassReference.class);
  }

  /** The variable the exception is put in; null when there is none. */
  default Variable getException() {
    return PsiTreeUtil.getChildOfType(this, Variable.class);
  }

  /** The block run when the exception is caught. */
  default Statement getStatement() {
    return PhpPsiChildren.body(this);
  }
}
