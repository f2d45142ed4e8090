// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

import java.util.function.Function;

public final class ObjectUtils {
  private ObjectUtils() {
  }

  public static <T, R> R doIfNotNull(T obj, Function<? super T, ? extends R> function) {
    return obj == null ? null : function.apply(obj);
  }
}
