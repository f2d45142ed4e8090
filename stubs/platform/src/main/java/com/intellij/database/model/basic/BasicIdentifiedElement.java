// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

/** A model element with an object id of the server. */
public interface BasicIdentifiedElement extends BasicModElement {
  long getObjectId();

  void setObjectId(long objectId);
}
