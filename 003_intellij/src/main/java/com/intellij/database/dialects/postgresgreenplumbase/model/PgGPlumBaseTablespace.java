package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;

/** A tablespace of a PostgreSQL or Greenplum model. */
public interface PgGPlumBaseTablespace extends BasicIdentifiedElement, PgGPlumBaseObjectWithOwner {
}
