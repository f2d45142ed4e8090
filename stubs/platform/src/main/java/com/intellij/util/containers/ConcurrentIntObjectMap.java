// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.containers;

import java.util.concurrent.ConcurrentHashMap;

/** A concurrent map from int keys. */
public interface ConcurrentIntObjectMap<V> {
  V get(int key);

  V put(int key, V value);

  /** Puts the value when the key has none; returns the value the key had, null when it had none. */
  V putIfAbsent(int key, V value);

  /** A map over a concurrent hash map. */
  final class Impl<V> implements ConcurrentIntObjectMap<V> {
    private final ConcurrentHashMap<Integer, V> myMap = new ConcurrentHashMap<>();

    @Override
    public V get(int key) {
      return myMap.get(key);
    }

    @Override
    public V put(int key, V value) {
      return myMap.put(key, value);
    }

    @Override
    public V putIfAbsent(int key, V value) {
      return myMap.putIfAbsent(key, value);
    }
  }
}
