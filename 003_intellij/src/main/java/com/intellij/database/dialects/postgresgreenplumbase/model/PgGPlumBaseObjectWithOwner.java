package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicModElement;

/** An element of a PostgreSQL or Greenplum model that has an owner role. */
public interface PgGPlumBaseObjectWithOwner extends BasicModElement {
}
