// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vcs;

import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import com.intellij.openapi.vcs.versionBrowser.CommittedChangeList;
import com.intellij.openapi.vfs.VirtualFile;

/** A version control system of the project. */
public abstract class AbstractVcs {
  public abstract String getName();

  /** What reads committed changes; null when this VCS cannot. */
  public Object getCommittedChangesProvider() {
    return null;
  }

  /** The commit that made the file's revision, or null when it cannot be loaded. */
  public CommittedChangeList loadRevisions(VirtualFile file, VcsRevisionNumber number) {
    return null;
  }
}
