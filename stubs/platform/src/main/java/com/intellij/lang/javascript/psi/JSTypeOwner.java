// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

/** An element with a type. */
public interface JSTypeOwner extends JSElement {
  /** The declared or inferred type; null when none is known. */
  JSType getJSType();
}
