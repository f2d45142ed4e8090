package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicColumniation;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModIndex;

/** An index of a PostgreSQL or Greenplum table or materialized view. */
public interface PgGPlumBaseIndex extends BasicModIndex, BasicColumniation, BasicIdentifiedElement {
}
