// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.uast;

import org.jetbrains.uast.visitor.UastVisitor;

/** A reference by a simple name. */
public interface USimpleNameReferenceExpression extends UReferenceExpression {
  @Override
  default void accept(UastVisitor visitor) {
    visitor.visitSimpleNameReferenceExpression(this);
  }
}
