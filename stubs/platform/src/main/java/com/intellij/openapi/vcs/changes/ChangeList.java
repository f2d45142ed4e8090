// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vcs.changes;

import java.util.Collection;

/** A named set of changes. */
public interface ChangeList {
  Collection<Change> getChanges();

  String getName();
}
