package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModTable;

/** A table of a PostgreSQL or Greenplum schema that may inherit from other tables. */
public interface PgGPlumBaseTable extends BasicModTable, BasicIdentifiedElement, PgGPlumBaseObjectWithOwner {
}
