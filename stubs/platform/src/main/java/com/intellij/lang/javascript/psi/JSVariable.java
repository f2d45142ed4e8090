// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;

/** A variable, constant, field or parameter. */
public interface JSVariable extends JSQualifiedNamedElement, JSTypeOwner {
  JSExpression getInitializer();

  /** The initializer, read from the stub when the element has one. */
  default JSExpression getInitializerOrStub() {
    return getInitializer();
  }
}
