package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicArrangedElement;

/** An attribute of a composite data type of a PostgreSQL or Greenplum schema. */
public interface PgGPlumBaseDefTypeAttribute extends BasicArrangedElement {
  /**
   * The attribute's place in its type is its position as an arranged element.
   */
  void setDataType(DataType dataType);
}
