// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

/** An object literal {@code {a: 1}}. */
public interface JSObjectLiteralExpression extends JSExpression {
  JSElement[] getProperties();
}
