// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

/** A Key element of a schema model. */
public interface BasicKey extends BasicElement {
  /** Whether the key is the table's primary key (else a unique key). */
  boolean isPrimary();
}
