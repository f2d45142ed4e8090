// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.containers;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class CollectionFactory {
  private CollectionFactory() {
  }

  /** A map whose String keys ignore case. */
  public static <V> Map<String, V> createCaseInsensitiveStringMap() {
    return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  }

  /** A set of Strings that ignores case, holding the given strings. */
  public static Set<String> createCaseInsensitiveStringSet(Collection<String> strings) {
    Set<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    set.addAll(strings);
    return set;
  }

  /** A map whose keys are compared by identity and dropped once nothing else holds them. */
  public static <K, V> Map<K, V> createConcurrentWeakIdentityMap() {
    // Keys match by equals here but by identity in the platform, so equal, distinct keys share one
    // entry.
    return java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
  }

  public static <K, V> Map<K, V> createWeakIdentityMap(int initialCapacity, float loadFactor) {
    return new java.util.WeakHashMap<>(initialCapacity, loadFactor);
  }

  /** A map keyed by char sequences compared by their contents, ignoring case unless caseSensitive. */
  public static <V> Map<CharSequence, V> createCharSequenceMap(boolean caseSensitive) {
    java.util.Comparator<CharSequence> comparator = caseSensitive ? java.util.Comparator.comparing(CharSequence::toString)
                                                                  : java.util.Comparator.comparing(CharSequence::toString, String.CASE_INSENSITIVE_ORDER);
    return new java.util.TreeMap<>(comparator);
  }
}
