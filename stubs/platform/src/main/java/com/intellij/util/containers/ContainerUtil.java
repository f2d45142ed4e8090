// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Static helpers over collections and arrays that filter, map, search, count and build lists, sets
 * and maps, each with a plain loop or a JDK collection; most array overloads hand an Arrays.asList
 * view to the collection overload. Most helpers return a new collection, but removeDuplicates,
 * sort and the addAll and addIfNotNull methods change the collection passed in, while ar,
 * notNullize and unmodifiableOrEmptyMap return or wrap their argument.
 */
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
    // Set.of throws IllegalArgumentException when an item repeats and NullPointerException on a
    // null item, so a call such as immutableSet("a", "a") fails in this stub; the host's
    // immutableSet builds its set from a hash set and accepts repeated items.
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

  /** The index of the last element the condition accepts, or -1. */
  public static <T> int lastIndexOf(List<? extends T> list, Condition<? super T> condition) {
    for (int i = list.size() - 1; i >= 0; i--) {
      if (condition.value(list.get(i))) return i;
    }
    return -1;
  }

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
  public static <T> java.util.Set<T> union(Collection<? extends T> set, Collection<? extends T> collection) {
    java.util.Set<T> result = new java.util.LinkedHashSet<>(set);
    result.addAll(collection);
    return result;
  }

  public static <T> List<T> filter(T[] array, Condition<? super T> condition) {
    return filter(java.util.Arrays.asList(array), condition);
  }

  public static <T, V> List<V> map(Iterable<? extends T> iterable, com.intellij.util.Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : iterable) result.add(mapping.fun(t));
    return result;
  }

  public static <T> boolean all(T[] array, Condition<? super T> condition) {
    for (T element : array) if (!condition.value(element)) return false;
    return true;
  }

  /** The one element of the collection; null when it has none or more than one. */
  public static <T> T getOnlyItem(java.util.Collection<? extends T> collection) {
    return getOnlyItem(collection, null);
  }

  /** The only element of the collection; the default when it has none or several. */
  public static <T> T getOnlyItem(java.util.Collection<? extends T> collection, T defaultResult) {
    return collection != null && collection.size() == 1 ? collection.iterator().next() : defaultResult;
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

  @SafeVarargs
  public static <T> java.util.HashSet<T> newHashSet(T... elements) {
    return new java.util.HashSet<>(java.util.Arrays.asList(elements));
  }

  /** Whether any of the elements meets the condition. */
  public static <T> boolean or(T[] elements, Condition<? super T> condition) {
    return exists(elements, condition);
  }

  /** The first list followed by the second. */
  public static <T> List<T> concat(List<? extends T> list1, List<? extends T> list2) {
    List<T> result = new ArrayList<>(list1);
    result.addAll(list2);
    return result;
  }

  public static <T> List<T> emptyList() {
    return java.util.Collections.emptyList();
  }

  public static <T> T getLastItem(List<? extends T> list) {
    return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
  }

  public static <T> boolean intersects(Collection<? extends T> first, Collection<? extends T> second) {
    for (T element : first) if (second.contains(element)) return true;
    return false;
  }

  public static <T> List<T> sorted(Collection<? extends T> collection, java.util.Comparator<? super T> comparator) {
    List<T> result = new java.util.ArrayList<>(collection);
    result.sort(comparator);
    return result;
  }

  public static <T, V> java.util.Set<V> map2Set(Collection<? extends T> collection, com.intellij.util.Function<? super T, ? extends V> mapping) {
    java.util.Set<V> result = new java.util.LinkedHashSet<>();
    for (T element : collection) result.add(mapping.fun(element));
    return result;
  }

  public static <T> T getOrElse(List<? extends T> list, int index, T defaultValue) {
    return index >= 0 && index < list.size() ? list.get(index) : defaultValue;
  }

  public static <T> boolean all(Collection<? extends T> collection, Condition<? super T> condition) {
    for (T element : collection) if (!condition.value(element)) return false;
    return true;
  }

  public static <T> boolean and(Collection<? extends T> collection, Condition<? super T> condition) {
    return all(collection, condition);
  }

  public static <T> boolean and(T[] array, Condition<? super T> condition) {
    return all(array, condition);
  }

  public static <T> int count(Iterable<? extends T> iterable, Condition<? super T> condition) {
    int count = 0;
    for (T t : iterable) if (condition.value(t)) count++;
    return count;
  }

  public static <T> int count(T[] array, Condition<? super T> condition) {
    return count(java.util.Arrays.asList(array), condition);
  }

  @SafeVarargs
  public static <T> List<T> immutableList(T... elements) {
    return List.of(elements);
  }

  /** A concurrent map whose values the host lets the garbage collector take when memory runs low; the stand-in keeps them. */
  public static <K, V> java.util.concurrent.ConcurrentMap<K, V> createConcurrentSoftValueMap() {
    return new java.util.concurrent.ConcurrentHashMap<>();
  }

  /** Whether the lists hold the same objects in the same order. */
  public static <T> boolean equalsIdentity(List<? extends T> list1, List<? extends T> list2) {
    if (list1.size() != list2.size()) return false;
    for (int i = 0; i < list1.size(); i++) if (list1.get(i) != list2.get(i)) return false;
    return true;
  }

  /** The elements of the array the condition takes, in an array of the same type. */
  public static <T> T[] findAllAsArray(T[] array, Condition<? super T> condition) {
    return filter(array, condition).toArray(java.util.Arrays.copyOf(array, 0));
  }

  /** The elements of the first collection that the second has too. */
  public static <T> java.util.Collection<T> intersection(Collection<? extends T> collection1, Collection<? extends T> collection2) {
    List<T> result = new java.util.ArrayList<>();
    for (T element : collection1) if (collection2.contains(element)) result.add(element);
    return result;
  }

  public static boolean isEmpty(Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  /** A new list of the elements in the reverse order. */
  public static <T> List<T> reverse(List<? extends T> list) {
    List<T> result = new java.util.ArrayList<>(list);
    java.util.Collections.reverse(result);
    return result;
  }

  public static <T, V> List<V> map(T[] array, com.intellij.util.Function<? super T, ? extends V> mapping) {
    return map(java.util.Arrays.asList(array), mapping);
  }

  public static <K, V> java.util.Map<K, V> newHashMap(List<? extends K> keys, List<? extends V> values) {
    java.util.Map<K, V> map = new java.util.HashMap<>();
    for (int i = 0; i < keys.size(); i++) map.put(keys.get(i), values.get(i));
    return map;
  }

  public static <E> List<E> immutableList(List<? extends E> list) {
    return java.util.Collections.unmodifiableList(new java.util.ArrayList<>(list));
  }

  public static <T> T getFirstItem(Collection<? extends T> items, T defaultResult) {
    return items == null || items.isEmpty() ? defaultResult : items.iterator().next();
  }

  /** The mapped elements in the array given, or in a new one of its type when it is too short. */
  public static <T, V> V[] map2Array(Collection<? extends T> collection, V[] to, com.intellij.util.Function<? super T, ? extends V> mapping) {
    return map(collection, mapping).toArray(to);
  }

  /** The elements in an array the factory makes. */
  public static <T> T[] toArray(Collection<? extends T> collection, com.intellij.util.ArrayFactory<? extends T> factory) {
    return collection.toArray(factory.create(collection.size()));
  }

  public static <T> void sort(List<T> list, java.util.Comparator<? super T> comparator) {
    list.sort(comparator);
  }

  /** An unmodifiable view of the map; the empty map for an empty one. */
  public static <K, V> java.util.Map<K, V> unmodifiableOrEmptyMap(java.util.Map<? extends K, ? extends V> map) {
    return map.isEmpty() ? java.util.Collections.emptyMap() : java.util.Collections.unmodifiableMap(map);
  }

  /** A new list: the element, then the list's elements. */
  @SafeVarargs
  public static <T> List<T> prepend(List<? extends T> list, T... elements) {
    List<T> result = new ArrayList<>(java.util.Arrays.asList(elements));
    result.addAll(list);
    return result;
  }

  @SafeVarargs
  public static <T> java.util.LinkedHashSet<T> newLinkedHashSet(T... elements) {
    return new java.util.LinkedHashSet<>(java.util.Arrays.asList(elements));
  }

  /** The pairs of the elements at the same positions, as many as the shorter list has. */
  public static <A, B> List<com.intellij.openapi.util.Pair<A, B>> zip(List<? extends A> list1, List<? extends B> list2) {
    List<com.intellij.openapi.util.Pair<A, B>> result = new ArrayList<>();
    for (int i = 0; i < Math.min(list1.size(), list2.size()); i++) result.add(com.intellij.openapi.util.Pair.create(list1.get(i), list2.get(i)));
    return result;
  }
}
