package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicIdentifiedElement;

/** An operator class of a PostgreSQL or Greenplum schema. */
public interface PgGPlumBaseOperatorClass extends BasicIdentifiedElement, PgGPlumBaseObjectWithOwner {
  /**
   * The data type the operator class works on.
   */
  void setInType(DataType inType);
}
