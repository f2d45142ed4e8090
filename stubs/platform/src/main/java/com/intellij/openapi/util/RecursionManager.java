// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

import java.util.HashSet;
import java.util.Set;

public final class RecursionManager {
  private RecursionManager() {
  }

  /** A guard of its own; the id names it in logs. Results are not memoized. */
  public static <Key> RecursionGuard<Key> createGuard(String id) {
    ThreadLocal<Set<Key>> running = ThreadLocal.withInitial(java.util.LinkedHashSet::new);
    return new RecursionGuard<>() {
      @Override
      public <T> T doPreventingRecursion(Key key, boolean memoize, Computable<T> computation) {
        if (!running.get().add(key)) return null;
        try {
          return computation.compute();
        }
        finally {
          running.get().remove(key);
        }
      }

      @Override
      public java.util.List<Key> currentStack() {
        return new java.util.ArrayList<>(running.get());
      }

      @Override
      public String toString() {
        return id;
      }
    };
  }
}
