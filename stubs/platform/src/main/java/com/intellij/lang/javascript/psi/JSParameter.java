// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

/** A parameter of a function. */
public interface JSParameter extends JSVariable {
  boolean isOptional();

  boolean isRest();
}
