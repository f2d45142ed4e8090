// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.uast;

import org.jetbrains.uast.visitor.UastVisitor;

/** A field declaration. */
public interface UField extends UElement {
  UTypeReferenceExpression getTypeReference();

  @Override
  default void accept(UastVisitor visitor) {
    visitor.visitField(this);
  }
}
