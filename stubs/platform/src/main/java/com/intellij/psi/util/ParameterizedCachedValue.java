// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.util;

/** A cached value computed from a parameter. */
public interface ParameterizedCachedValue<T, P> {
  T getValue(P param);
}
