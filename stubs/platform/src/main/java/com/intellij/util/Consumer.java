// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

/** Takes a value. */
@FunctionalInterface
public interface Consumer<T> {
  void consume(T t);
}
