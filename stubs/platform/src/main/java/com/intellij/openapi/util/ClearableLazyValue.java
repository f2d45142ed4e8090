// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

import java.util.function.Supplier;

/** A value computed on first use and kept until it is dropped; the next use computes it again. */
public abstract class ClearableLazyValue<T> {
  private volatile T myValue;
  private volatile boolean myComputed;

  public static <T> ClearableLazyValue<T> create(Supplier<? extends T> computable) {
    return new ClearableLazyValue<>() {
      @Override
      protected T compute() {
        return computable.get();
      }
    };
  }

  protected abstract T compute();

  public synchronized T getValue() {
    if (!myComputed) {
      myValue = compute();
      myComputed = true;
    }
    return myValue;
  }

  public synchronized void drop() {
    myComputed = false;
    myValue = null;
  }
}
