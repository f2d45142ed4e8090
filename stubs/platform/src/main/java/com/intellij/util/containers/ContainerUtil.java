// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public final class ContainerUtil {
  private ContainerUtil() {
  }

  /** Keeps the first occurrence of each element, in order. */
  public static <T> void removeDuplicates(Collection<T> collection) {
    List<T> unique = new ArrayList<>(new LinkedHashSet<>(collection));
    collection.clear();
    collection.addAll(unique);
  }

  public static <T> List<T> filter(Collection<? extends T> collection, Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T t : collection) if (condition.value(t)) result.add(t);
    return result;
  }

  public static <T> void addAll(Collection<? super T> collection, T[] elements) {
    java.util.Collections.addAll(collection, elements);
  }

  public static <T> void addAll(Collection<? super T> collection, Iterable<? extends T> elements) {
    for (T t : elements) collection.add(t);
  }

  public static <T> boolean exists(T[] array, Condition<? super T> condition) {
    for (T t : array) if (condition.value(t)) return true;
    return false;
  }

  public static <T> boolean exists(Iterable<? extends T> iterable, Condition<? super T> condition) {
    for (T t : iterable) if (condition.value(t)) return true;
    return false;
  }

  @SafeVarargs
  public static <T> java.util.Set<T> immutableSet(T... items) {
    return java.util.Set.of(items);
  }

  @SafeVarargs
  public static <T> java.util.Set<T> set(T... items) {
    return items == null ? new java.util.HashSet<>() : new java.util.HashSet<>(java.util.Arrays.asList(items));
  }

  public static <T> java.util.Set<T> notNullize(java.util.Set<T> set) {
    return set == null ? java.util.Collections.emptySet() : set;
  }

  public static <T> T find(T[] array, Condition<? super T> condition) {
    for (T t : array) if (condition.value(t)) return t;
    return null;
  }

  public static <T> void addIfNotNull(Collection<? super T> result, T element) {
    if (element != null) result.add(element);
  }

  public static <T, V> List<V> mapNotNull(Collection<? extends T> collection, com.intellij.util.Function<? super T, ? extends V> mapping) {
    List<V> result = new java.util.ArrayList<>();
    for (T t : collection) {
      V v = mapping.fun(t);
      if (v != null) result.add(v);
    }
    return result;
  }

  public static <T, V> java.util.Set<V> map2SetNotNull(Collection<? extends T> collection, com.intellij.util.Function<? super T, ? extends V> mapping) {
    return new java.util.LinkedHashSet<>(mapNotNull(collection, mapping));
  }

  @SuppressWarnings("unchecked")
  public static <T, V> V[] map2Array(Collection<? extends T> collection, Class<V> aClass, com.intellij.util.Function<? super T, ? extends V> mapping) {
    V[] result = (V[])java.lang.reflect.Array.newInstance(aClass, collection.size());
    int i = 0;
    for (T t : collection) result[i++] = mapping.fun(t);
    return result;
  }

  public static <T> T getFirstItem(Collection<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.iterator().next();
  }

  public static <T, V> List<V> map(Collection<? extends T> collection, com.intellij.util.Function<? super T, ? extends V> mapping) {
    List<V> result = new java.util.ArrayList<>(collection.size());
    for (T t : collection) result.add(mapping.fun(t));
    return result;
  }
}
