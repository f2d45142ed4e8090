// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

import java.util.Objects;

/** An immutable pair of two values. */
public class Pair<A, B> {
  public final A first;
  public final B second;

  public Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }

  private static final Pair<?, ?> EMPTY = new Pair<>(null, null);

  /** The pair of two nulls. */
  @SuppressWarnings("unchecked")
  public static <A, B> Pair<A, B> empty() {
    return (Pair<A, B>)EMPTY;
  }

  public static <A, B> Pair<A, B> create(A first, B second) {
    return new Pair<>(first, second);
  }

  public final A getFirst() {
    return first;
  }

  public final B getSecond() {
    return second;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Pair && Objects.equals(first, ((Pair<?, ?>)o).first) && Objects.equals(second, ((Pair<?, ?>)o).second);
  }

  @Override
  public int hashCode() {
    return Objects.hash(first, second);
  }

  @Override
  public String toString() {
    return "<" + first + "," + second + ">";
  }

  /** The first value of the pair; null for no pair. */
  public static <T> T getFirst(Pair<T, ?> pair) {
    return pair != null ? pair.first : null;
  }

  public static <T> T getSecond(Pair<?, T> pair) {
    return pair != null ? pair.second : null;
  }
}
