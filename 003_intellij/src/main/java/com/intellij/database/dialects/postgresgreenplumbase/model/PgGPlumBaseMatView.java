package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;

/** A mat view of a PostgreSQL or Greenplum model. */
public interface PgGPlumBaseMatView extends BasicIdentifiedElement, PgGPlumBaseObjectWithOwner {
}
