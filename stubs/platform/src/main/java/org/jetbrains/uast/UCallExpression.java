// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.uast;

import com.intellij.psi.PsiMethod;
import org.jetbrains.uast.visitor.UastVisitor;

/** A method call or a constructor call. */
public interface UCallExpression extends UElement {
  /** The class a constructor call creates; null for a method call. */
  UReferenceExpression getClassReference();

  PsiMethod resolve();

  @Override
  default void accept(UastVisitor visitor) {
    visitor.visitCallExpression(this);
  }
}
