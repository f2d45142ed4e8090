// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.uast.visitor;

import org.jetbrains.uast.UElement;

/** A visitor that looks at each element alone; by default it does nothing. */
public abstract class AbstractUastNonRecursiveVisitor implements UastVisitor {
  @Override
  public boolean visitElement(UElement node) {
    return true;
  }
}
