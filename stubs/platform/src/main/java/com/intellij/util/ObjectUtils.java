// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

import java.util.function.Function;

public final class ObjectUtils {
  private ObjectUtils() {
  }

  /** The object as the class when it is one, else null. */
  public static <T> T tryCast(Object obj, Class<T> clazz) {
    return clazz.isInstance(obj) ? clazz.cast(obj) : null;
  }

  public static <T, R> R doIfNotNull(T obj, Function<? super T, ? extends R> function) {
    return obj == null ? null : function.apply(obj);
  }

  /** The function's result for the object when it is of the class, else null. */
  public static <T, R> R doIfCast(Object obj, Class<T> clazz, java.util.function.Function<? super T, ? extends R> function) {
    return clazz.isInstance(obj) ? function.apply(clazz.cast(obj)) : null;
  }

  /** The first value that is not null, else the second. */
  public static <T> T chooseNotNull(T first, T second) {
    return first != null ? first : second;
  }

  public static <T> T notNull(T value, T defaultValue) {
    return value == null ? defaultValue : value;
  }

  /** A value that stands for null where null cannot be kept, as in a concurrent map. */
  public static final Object NULL = new Object() {
    @Override
    public String toString() {
      return "ObjectUtils.NULL";
    }
  };

  /** The first of the values that is not null; null when all are. */
  @SafeVarargs
  public static <T> T coalesce(T... values) {
    for (T value : values) if (value != null) return value;
    return null;
  }
}
