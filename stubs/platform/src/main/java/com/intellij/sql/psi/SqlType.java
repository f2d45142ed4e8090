// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The type of an SQL expression. */
public interface SqlType {
  @NotNull String getDisplayName();

  /** The family of the type. */
  default @NotNull Category getCategory() {
    return Category.UNKNOWN;
  }

  /** Families of types. */
  enum Category {
    UNKNOWN, BOOLEAN, INTEGER, REAL, STRING, DATE, TIME, TIMESTAMP, BINARY, TABLE, RECORD;

    /** Whether the type is of this family. */
    public boolean is(@Nullable SqlType type) {
      return type != null && type.getCategory() == this;
    }
  }
}
