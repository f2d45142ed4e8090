package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicModRoot;

/** The root of a PostgreSQL or Greenplum model. */
public interface PgGPlumBaseRoot extends BasicModRoot {
}
