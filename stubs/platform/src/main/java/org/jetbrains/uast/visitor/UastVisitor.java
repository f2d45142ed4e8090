// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.uast.visitor;

import org.jetbrains.uast.UCallExpression;
import org.jetbrains.uast.UElement;
import org.jetbrains.uast.UField;
import org.jetbrains.uast.USimpleNameReferenceExpression;
import org.jetbrains.uast.UTypeReferenceExpression;

/** Visits UAST elements by kind; a method returns true to skip the element's children. */
public interface UastVisitor {
  boolean visitElement(UElement node);

  default boolean visitField(UField node) {
    return visitElement(node);
  }

  default boolean visitCallExpression(UCallExpression node) {
    return visitElement(node);
  }

  default boolean visitSimpleNameReferenceExpression(USimpleNameReferenceExpression node) {
    return visitElement(node);
  }

  default boolean visitTypeReferenceExpression(UTypeReferenceExpression node) {
    return visitElement(node);
  }
}
