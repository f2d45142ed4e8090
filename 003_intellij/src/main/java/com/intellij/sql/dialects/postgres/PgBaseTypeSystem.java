/*
 * Common base of PostgreSQL type systems; each subclass hands its PostgreSQL dialect to the shared
 * type system.
 */
package com.intellij.sql.dialects.postgres;

import com.intellij.sql.dialects.SqlTypeSystemBase;
import org.jetbrains.annotations.NotNull;

/** The types of PostgreSQL values. */
public abstract class PgBaseTypeSystem extends SqlTypeSystemBase {
  protected PgBaseTypeSystem(@NotNull PgDialectBase dialect) {
    super(dialect);
  }
}
