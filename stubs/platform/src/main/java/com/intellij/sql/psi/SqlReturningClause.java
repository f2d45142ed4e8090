// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/** The RETURNING clause of a DML statement. */
public interface SqlReturningClause extends SqlElement {
  /** The type of the rows it returns, null when unknown. */
  @Nullable SqlType getSqlType();
}
