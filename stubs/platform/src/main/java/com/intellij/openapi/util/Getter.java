// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

/** Gives a value on demand. */
@FunctionalInterface
public interface Getter<T> {
  T get();
}
