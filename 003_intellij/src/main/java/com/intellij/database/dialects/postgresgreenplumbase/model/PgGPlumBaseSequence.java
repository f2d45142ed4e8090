/*
 * Describes a sequence element with an owner and a data type that is declared non-null; a meta
 * property typed by DataType names that type.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import org.jetbrains.annotations.NotNull;

/** A sequence of a PostgreSQL or Greenplum schema. */
public interface PgGPlumBaseSequence extends BasicIdentifiedElement, PgGPlumBaseObjectWithOwner {
  @NotNull DataType getDataType();

  BasicMetaProperty<DataType> DATA_TYPE = BasicMetaProperty.create("DataType", DataType.class, PgGPlumBaseSequence.class);
}
