// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

/** A pair of two values of one type. */
public class Couple<T> extends Pair<T, T> {
  public Couple(T first, T second) {
    super(first, second);
  }

  public static <T> Couple<T> of(T first, T second) {
    return new Couple<>(first, second);
  }
}
