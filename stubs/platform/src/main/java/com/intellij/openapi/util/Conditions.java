// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

public final class Conditions {
  private Conditions() {
  }

  public static <T> Condition<T> alwaysTrue() {
    return t -> true;
  }

  public static <T> Condition<T> alwaysFalse() {
    return t -> false;
  }

  public static <T> Condition<T> not(Condition<? super T> condition) {
    return t -> !condition.value(t);
  }

  @SafeVarargs
  public static <T> Condition<T> or(Condition<? super T>... conditions) {
    return t -> {
      for (Condition<? super T> condition : conditions) if (condition.value(t)) return true;
      return false;
    };
  }
}
