package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;

/** A data type of a PostgreSQL or Greenplum model. */
public interface PgGPlumBaseDefType extends BasicIdentifiedElement, PgGPlumBaseObjectWithOwner {
}
