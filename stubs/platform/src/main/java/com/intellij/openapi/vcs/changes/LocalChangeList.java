// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vcs.changes;

import java.util.ArrayList;
import java.util.Collection;

/** A change list of the working copy. */
public class LocalChangeList implements ChangeList {
  private final String myId;
  private final String myName;
  private final Collection<Change> myChanges;

  public LocalChangeList(String id, String name, Collection<Change> changes) {
    myId = id;
    myName = name;
    myChanges = new ArrayList<>(changes);
  }

  public String getId() {
    return myId;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  /** A copy of the list's changes. */
  public Collection<Change> getChanges() {
    return new java.util.ArrayList<>(myChanges);
  }
}
