// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.uast;

import com.intellij.psi.PsiType;
import org.jetbrains.uast.visitor.UastVisitor;

/** A written type, e.g. of a field or cast. */
public interface UTypeReferenceExpression extends UElement {
  PsiType getType();

  @Override
  default void accept(UastVisitor visitor) {
    visitor.visitTypeReferenceExpression(this);
  }
}
