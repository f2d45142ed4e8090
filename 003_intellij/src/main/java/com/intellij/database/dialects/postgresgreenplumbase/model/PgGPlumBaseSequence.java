package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;

/** A sequence of a PostgreSQL or Greenplum model. */
public interface PgGPlumBaseSequence extends BasicIdentifiedElement, PgGPlumBaseObjectWithOwner {
}
