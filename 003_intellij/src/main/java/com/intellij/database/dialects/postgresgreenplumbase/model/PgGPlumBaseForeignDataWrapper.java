package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;

/** A foreign data wrapper of a PostgreSQL or Greenplum model. */
public interface PgGPlumBaseForeignDataWrapper extends BasicIdentifiedElement, PgGPlumBaseObjectWithOwner {
}
