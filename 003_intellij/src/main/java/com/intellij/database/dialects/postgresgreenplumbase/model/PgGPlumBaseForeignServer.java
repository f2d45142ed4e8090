package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;

/** A foreign server of a PostgreSQL or Greenplum model. */
public interface PgGPlumBaseForeignServer extends BasicIdentifiedElement, PgGPlumBaseObjectWithOwner {
}
