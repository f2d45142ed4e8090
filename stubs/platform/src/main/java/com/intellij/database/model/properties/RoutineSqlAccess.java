// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.properties;

import org.jetbrains.annotations.NotNull;

/** What a routine's body does with SQL data, as its definition says it. */
public enum RoutineSqlAccess {
  NO_SQL("no sql"), CONTAINS_SQL("contains sql"), READS_SQL_DATA("reads sql data"), MODIFIES_SQL_DATA("modifies sql data");

  /** The characteristic as SQL writes it. */
  public final @NotNull String sql;

  RoutineSqlAccess(@NotNull String sql) {
    this.sql = sql;
  }
}
