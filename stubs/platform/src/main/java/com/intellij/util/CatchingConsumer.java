// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

/** A consumer of a result that is told instead when producing the result failed. */
public interface CatchingConsumer<T, E extends Exception> extends Consumer<T> {
  void consume(E e);
}
