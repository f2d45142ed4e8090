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

  public static String[] newStringArray(int count) {
    return count == 0 ? EMPTY_STRING_ARRAY : new String[count];
  }

  public static int[] newIntArray(int count) {
    return new int[count];
  }

  /** The elements of the first array followed by those of the second, in an array of the first's type. */
  public static <T> T[] mergeArrays(T[] a1, T[] a2) {
    if (a2.length == 0) return a1;
    if (a1.length == 0) return a2;
    T[] result = java.util.Arrays.copyOf(a1, a1.length + a2.length);
    System.arraycopy(a2, 0, result, a1.length, a2.length);
    return result;
  }

  /** The index of the first element equal to the one given; -1 if none is. */
  public static <T> int find(T[] array, T element) {
    for (int i = 0; i < array.length; i++) if (java.util.Objects.equals(array[i], element)) return i;
    return -1;
  }

  /** The index of the element itself in the array; -1 if it is not there. */
  public static <T> int indexOfIdentity(T[] array, T element) {
    for (int i = 0; i < array.length; i++) if (array[i] == element) return i;
    return -1;
  }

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

  public static int indexOf(int[] array, int element) {
    for (int i = 0; i < array.length; i++) if (array[i] == element) return i;
    return -1;
  }

  public static <T> int indexOf(T[] array, T element) {
    for (int i = 0; i < array.length; i++) if (java.util.Objects.equals(array[i], element)) return i;
    return -1;
  }

  public static <T> T getLastElement(T[] array) {
    return array == null || array.length == 0 ? null : array[array.length - 1];
  }

  public static <T> boolean isEmpty(T[] array) {
    return array == null || array.length == 0;
  }

  public static <T> T[] append(T[] array, T element) {
    T[] result = java.util.Arrays.copyOf(array, array.length + 1);
    result[array.length] = element;
    return result;
  }
}
