package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseSchema;

/** A schema of a PostgreSQL or Greenplum database. */
public interface PgGPlumBaseSchema extends PgBaseSchema, PgGPlumBaseObjectWithOwner {
}
