// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

/** An expression. */
public interface JSExpression extends JSElement {
  /** Puts the other expression in this one's place. */
  JSExpression replace(JSExpression other);
}
