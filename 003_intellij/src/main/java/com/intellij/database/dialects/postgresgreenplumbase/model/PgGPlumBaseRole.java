package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;

/** A role of a PostgreSQL or Greenplum server. */
public interface PgGPlumBaseRole extends BasicIdentifiedElement {
}
