package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseSchema;
import org.jetbrains.annotations.Nullable;

/** A schema of a PostgreSQL or Greenplum database. */
public interface PgGPlumBaseSchema extends PgBaseSchema, PgGPlumBaseObjectWithOwner {
  /**
   * Narrowed to the PostgreSQL or Greenplum database, which may be null.
   */
  @Override
  @Nullable PgGPlumBaseDatabase getDatabase();
}
