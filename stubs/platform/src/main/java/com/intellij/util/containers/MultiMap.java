// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A map from a key to several values, in the order they were put. */
public class MultiMap<K, V> {
  private final Map<K, Collection<V>> myMap;

  public MultiMap() {
    this(new LinkedHashMap<>());
  }

  /** A multimap over the given map, which decides how keys compare. */
  public MultiMap(Map<K, Collection<V>> map) {
    myMap = map;
  }

  public static <K, V> MultiMap<K, V> create() {
    return new MultiMap<>();
  }

  public void putValue(K key, V value) {
    myMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
  }

  public void putValues(K key, Collection<? extends V> values) {
    myMap.computeIfAbsent(key, k -> new ArrayList<>()).addAll(values);
  }

  /** The values of the key; empty when there are none. */
  public Collection<V> get(K key) {
    Collection<V> values = myMap.get(key);
    return values == null ? List.of() : values;
  }

  public boolean containsKey(K key) {
    return myMap.containsKey(key);
  }

  public Collection<V> remove(K key) {
    return myMap.remove(key);
  }

  public Set<K> keySet() {
    return myMap.keySet();
  }

  public Set<Map.Entry<K, Collection<V>>> entrySet() {
    return myMap.entrySet();
  }

  /** Every value of every key. */
  public Collection<V> values() {
    List<V> values = new ArrayList<>();
    for (Collection<V> keyValues : myMap.values()) values.addAll(keyValues);
    return values;
  }

  public boolean isEmpty() {
    return myMap.isEmpty();
  }

  public int size() {
    return myMap.size();
  }

  /** Sets the values of the key, replacing those it had. */
  public void put(K key, Collection<? extends V> values) {
    remove(key);
    putValues(key, values);
  }
}
