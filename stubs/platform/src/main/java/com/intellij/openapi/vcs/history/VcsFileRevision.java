// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vcs.history;

/** A revision of a file in its history. */
public interface VcsFileRevision {
  VcsRevisionNumber getRevisionNumber();
}
