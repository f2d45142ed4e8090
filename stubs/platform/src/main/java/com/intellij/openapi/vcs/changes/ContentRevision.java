// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;

/** The content of a file in one revision. */
public interface ContentRevision {
  /** The text, or null when the revision has none (e.g. a binary file). */
  String getContent() throws VcsException;

  FilePath getFile();

  VcsRevisionNumber getRevisionNumber();
}
