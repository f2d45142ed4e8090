package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.basic.BasicModTable;

/** A table of a PostgreSQL schema, which may have checks. */
public interface PgTable extends BasicModTable, PgLikeStoredTable {
}
