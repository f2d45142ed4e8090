// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/** A type that wraps another one. */
public interface JSWrapperType extends JSType {
  JSType getOriginalType();
}
