// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

/** Takes one item after the other; returns false to stop. */
@FunctionalInterface
public interface Processor<T> {
  boolean process(T t);
}
