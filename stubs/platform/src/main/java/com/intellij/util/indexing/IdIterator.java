// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.indexing;

/** Iterates over file ids. */
public interface IdIterator {
  boolean hasNext();

  int next();

  int size();
}
