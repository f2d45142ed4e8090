// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.indexing;

/** Tells which file ids a search takes. */
public abstract class IdFilter {
  public abstract boolean containsFileId(int id);
}
