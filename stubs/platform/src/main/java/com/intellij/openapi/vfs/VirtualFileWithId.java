// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vfs;

/** A file with a number of its own, which indexes and caches key it by. */
public interface VirtualFileWithId {
  int getId();
}
