package com.intellij.sql.dialects.postgres;

import com.intellij.sql.dialects.SqlDialectHelper;
import org.jetbrains.annotations.NotNull;

/** The editor's helpers of the PostgreSQL dialects. */
public abstract class PgDialectHelperBase extends SqlDialectHelper {
  /**
   * Takes only a PostgreSQL dialect, so no other dialect can be bound here.
   */
  protected PgDialectHelperBase(@NotNull PgDialectBase dialect) {
    super(dialect);
  }
}
