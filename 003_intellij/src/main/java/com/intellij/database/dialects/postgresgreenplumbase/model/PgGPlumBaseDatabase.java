package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseDatabase;

/** A database of a PostgreSQL or Greenplum server. */
public interface PgGPlumBaseDatabase extends PgBaseDatabase, PgGPlumBaseObjectWithOwner {
}
