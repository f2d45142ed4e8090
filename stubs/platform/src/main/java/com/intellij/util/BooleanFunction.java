// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

@FunctionalInterface
public interface BooleanFunction<T> {
  boolean fun(T t);
}
