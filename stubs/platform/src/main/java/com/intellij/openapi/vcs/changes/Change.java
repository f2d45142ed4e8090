// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vfs.VirtualFile;

/** A change of one file between a before and an after revision; either side may be missing. */
public class Change {
  public enum Type { MODIFICATION, NEW, DELETED, MOVED }

  private final ContentRevision myBefore;
  private final ContentRevision myAfter;
  private final FileStatus myStatus;

  public Change(ContentRevision beforeRevision, ContentRevision afterRevision) {
    this(beforeRevision, afterRevision, null);
  }

  public Change(ContentRevision beforeRevision, ContentRevision afterRevision, FileStatus fileStatus) {
    myBefore = beforeRevision;
    myAfter = afterRevision;
    myStatus = fileStatus != null ? fileStatus
                                  : beforeRevision == null ? FileStatus.ADDED : afterRevision == null ? FileStatus.DELETED : FileStatus.MODIFIED;
  }

  public ContentRevision getBeforeRevision() {
    return myBefore;
  }

  public ContentRevision getAfterRevision() {
    return myAfter;
  }

  public FileStatus getFileStatus() {
    return myStatus;
  }

  /** NEW without a before side, DELETED without an after side, MOVED when the paths differ. */
  public Type getType() {
    if (myBefore == null) return Type.NEW;
    if (myAfter == null) return Type.DELETED;
    return myBefore.getFile().getPath().equals(myAfter.getFile().getPath()) ? Type.MODIFICATION : Type.MOVED;
  }

  /** The file as it is now: the after side's, or null for a deletion. */
  public VirtualFile getVirtualFile() {
    return myAfter == null ? null : myAfter.getFile().getVirtualFile();
  }
}
