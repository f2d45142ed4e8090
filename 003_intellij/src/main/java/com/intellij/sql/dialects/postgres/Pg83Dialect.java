package com.intellij.sql.dialects.postgres;

import org.jetbrains.annotations.NotNull;

/** The SQL dialect of PostgreSQL 8.3 and later. */
public abstract class Pg83Dialect extends PgDialectBase {
  /**
   * Each concrete subclass passes its own dialect id; this class adds nothing over the base.
   */
  protected Pg83Dialect(@NotNull String id) {
    super(id);
  }
}
