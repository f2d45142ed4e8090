// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

import com.intellij.database.model.ObjectKind;

/** Kinds of objects that SQL names refer to beyond the database model's own kinds. */
public final class SqlDbElementType {
  /** A reference that may name an object of any kind. */
  public static final ObjectKind ANY = new ObjectKind("any");
  public static final ObjectKind STATISTICS = new ObjectKind("statistics");

  private SqlDbElementType() {
  }
}
