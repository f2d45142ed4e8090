// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

/** Makes arrays of one element type, for code that does not know the type statically. */
@FunctionalInterface
public interface ArrayFactory<T> {
  T[] create(int count);
}
