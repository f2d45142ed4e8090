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
}
