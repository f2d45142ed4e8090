// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface ArrayCreationExpression extends PhpExpression {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpArrayCreationExpression(this);
    else visitor.visitElement(this);
  }

  /** The {@code key => value} elements. */
  default Iterable<ArrayHashElement> getHashElements() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, ArrayHashElement.class);
  }

  /** Whether the literal is written {@code [...]} rather than {@code array(...)}. */
  default boolean isShortSyntax() {
    return getText().startsWith("[");
  }
}
