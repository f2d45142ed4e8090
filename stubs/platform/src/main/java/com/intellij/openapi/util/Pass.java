// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

/** A callback that is handed one value. */
public abstract class Pass<T> implements java.util.function.Consumer<T> {
  public abstract void pass(T t);

  @Override
  public void accept(T t) {
    pass(t);
  }
}
