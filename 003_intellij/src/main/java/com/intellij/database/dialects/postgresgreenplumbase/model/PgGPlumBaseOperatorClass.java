package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;

/** A operator class of a PostgreSQL or Greenplum model. */
public interface PgGPlumBaseOperatorClass extends BasicIdentifiedElement, PgGPlumBaseObjectWithOwner {
}
