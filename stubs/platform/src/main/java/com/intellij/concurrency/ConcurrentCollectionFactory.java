// Stand-in of the host's API, written from this project's callers.
package com.intellij.concurrency;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class ConcurrentCollectionFactory {
  private ConcurrentCollectionFactory() {
  }

  public static <K, V> ConcurrentMap<K, V> createConcurrentMap() {
    return new ConcurrentHashMap<>();
  }

  public static <V> com.intellij.util.containers.ConcurrentIntObjectMap<V> createConcurrentIntObjectMap() {
    return new com.intellij.util.containers.ConcurrentIntObjectMap.Impl<>();
  }

  /** A map whose values the host lets the garbage collector take when memory runs low; the stand-in keeps them. */
  public static <V> com.intellij.util.containers.ConcurrentIntObjectMap<V> createConcurrentIntObjectSoftValueMap() {
    return new com.intellij.util.containers.ConcurrentIntObjectMap.Impl<>();
  }
}
