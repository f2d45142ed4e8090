// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

/** Common functions. */
public final class Functions {
  private Functions() {
  }

  /** The function that gives back what it is given. */
  public static <A, B> @NotNull java.util.function.Function<A, B> id() {
    @SuppressWarnings("unchecked") java.util.function.Function<A, B> id = a -> (B)a;
    return id;
  }
}
