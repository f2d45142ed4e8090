// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

/** A call or a new expression. */
public interface JSCallLikeExpression extends JSExpression {
  JSExpression getMethodExpression();

  JSExpression[] getArguments();
}
