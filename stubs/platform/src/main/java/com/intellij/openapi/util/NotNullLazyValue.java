// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

import java.util.function.Supplier;

/** A value computed on the first getValue() and kept. */
public abstract class NotNullLazyValue<T> {
  private T myValue;

  protected abstract @NotNull T compute();

  public synchronized @NotNull T getValue() {
    if (myValue == null) myValue = compute();
    return myValue;
  }

  /** A lazy value safe to read from several threads; the stand-in's getValue is synchronized anyway. */
  public static <T> @NotNull NotNullLazyValue<T> atomicLazy(@NotNull Supplier<? extends T> supplier) {
    return lazy(supplier);
  }

  public static <T> @NotNull NotNullLazyValue<T> lazy(@NotNull Supplier<? extends T> supplier) {
    return new NotNullLazyValue<T>() {
      @Override
      protected @NotNull T compute() {
        return supplier.get();
      }
    };
  }
}
