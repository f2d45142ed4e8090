// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;

/** A function or method. */
public interface JSFunction extends JSQualifiedNamedElement, JSTypeOwner {
  JSParameter[] getParameters();

  /** The declared return type; null when none is written. */
  JSType getReturnType();

  /** Whether the function is a property getter. */
  boolean isGetProperty();

  boolean isConstructor();
}
