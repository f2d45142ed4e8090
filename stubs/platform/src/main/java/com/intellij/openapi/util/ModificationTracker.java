// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

/** Counts changes of something; a cached value is stale once the count moved. */
public interface ModificationTracker {
  long getModificationCount();
}
