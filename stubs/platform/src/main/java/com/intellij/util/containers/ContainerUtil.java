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

  @SafeVarargs
  public static <T> java.util.ArrayList<T> newArrayList(T... elements) {
    return new java.util.ArrayList<>(java.util.Arrays.asList(elements));
  }

  /** The index of the first element the condition accepts, or -1. */
  public static <T> int indexOf(List<? extends T> list, Condition<? super T> condition) {
    for (int i = 0; i < list.size(); i++) {
      if (condition.value(list.get(i))) return i;
    }
    return -1;
  }

  public static <T> java.util.Set<T> newConcurrentSet() {
    return java.util.concurrent.ConcurrentHashMap.newKeySet();
  }

  public static <T> List<T> createLockFreeCopyOnWriteList() {
    return new java.util.concurrent.CopyOnWriteArrayList<>();
  }

  /** An empty list for null, else a list of the one element. */
  public static <T> List<T> createMaybeSingletonList(T element) {
    return element == null ? java.util.Collections.emptyList() : java.util.Collections.singletonList(element);
  }

  @SafeVarargs
  public static <K, V> java.util.Map<K, V> newHashMap(com.intellij.openapi.util.Pair<? extends K, ? extends V>... entries) {
    java.util.Map<K, V> map = new java.util.HashMap<>();
    for (com.intellij.openapi.util.Pair<? extends K, ? extends V> entry : entries) map.put(entry.first, entry.second);
    return map;
  }

  /** The elements of both, in order, each once. */
  public static <T> java.util.Set<T> union(java.util.Set<? extends T> set, java.util.Collection<? extends T> collection) {
    java.util.Set<T> result = new java.util.LinkedHashSet<>(set);
    result.addAll(collection);
    return result;
  }

  /** The one element of the collection; null when it has none or more than one. */
  public static <T> T getOnlyItem(java.util.Collection<? extends T> collection) {
    return collection != null && collection.size() == 1 ? collection.iterator().next() : null;
  }

  public static <T> T find(Iterable<? extends T> iterable, Condition<? super T> condition) {
    for (T t : iterable) if (condition.value(t)) return t;
    return null;
  }

  public static <T, V> List<V> mapNotNull(T[] array, com.intellij.util.Function<? super T, ? extends V> mapping) {
    return mapNotNull(java.util.Arrays.asList(array), mapping);
  }

  @SafeVarargs
  public static <T> T[] ar(T... elements) {
    return elements;
  }

  /** Builds a map that cannot be changed afterwards, keeping the order of the entries. */
  public static final class ImmutableMapBuilder<K, V> {
    private final java.util.Map<K, V> myMap = new java.util.LinkedHashMap<>();

    public ImmutableMapBuilder<K, V> put(K key, V value) {
      myMap.put(key, value);
      return this;
    }

    public java.util.Map<K, V> build() {
      return java.util.Collections.unmodifiableMap(new java.util.LinkedHashMap<>(myMap));
    }
  }
}
