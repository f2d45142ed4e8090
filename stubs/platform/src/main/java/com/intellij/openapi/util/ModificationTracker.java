// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

/** Counts changes of something; a cached value is stale once the count moved. */
public interface ModificationTracker {
  long getModificationCount();

  /** A tracker that changes on every look: what depends on it is computed each time. */
  ModificationTracker EVER_CHANGED = new ModificationTracker() {
    private final java.util.concurrent.atomic.AtomicLong myCount = new java.util.concurrent.atomic.AtomicLong();

    @Override
    public long getModificationCount() {
      return myCount.incrementAndGet();
    }
  };
}
