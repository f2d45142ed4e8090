// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

/** Runs computations per key and refuses one that would run again, for the same key, inside itself. */
public interface RecursionGuard<Key> {
  /** The computation's result, or null when it is already running for the key on this thread. */
  <T> T doPreventingRecursion(Key key, boolean memoize, Computable<T> computation);

  /** The keys whose computations run on this thread, the outermost first. */
  java.util.List<Key> currentStack();
}
