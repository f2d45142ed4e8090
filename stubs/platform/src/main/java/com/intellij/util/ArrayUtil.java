// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

import java.util.Collection;

public final class ArrayUtil {
  private ArrayUtil() {
  }

  public static Object[] toObjectArray(Collection<?> collection) {
    return collection.toArray();
  }

  @SafeVarargs
  public static <T> boolean contains(T o, T... objects) {
    for (T object : objects) if (java.util.Objects.equals(o, object)) return true;
    return false;
  }

  public static final String[] EMPTY_STRING_ARRAY = new String[0];

  public static String[] toStringArray(Collection<String> collection) {
    return collection == null || collection.isEmpty() ? EMPTY_STRING_ARRAY : collection.toArray(new String[0]);
  }

  @SuppressWarnings("unchecked")
  public static <T> T[] toObjectArray(Collection<? extends T> collection, Class<T> aClass) {
    T[] array = (T[])java.lang.reflect.Array.newInstance(aClass, collection.size());
    return collection.toArray(array);
  }

  public static <T> T getFirstElement(T[] array) {
    return array == null || array.length == 0 ? null : array[0];
  }
}
