/*
 * Describes a materialized view element with an owner and a tablespace, which is kept both as a
 * raw id and as a resolved element that may be null.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.Nullable;

/** A materialized view of a PostgreSQL or Greenplum schema. */
public interface PgGPlumBaseMatView extends BasicIdentifiedElement, PgGPlumBaseObjectWithOwner {
  long getTablespaceId();

  void setTablespaceId(long tablespaceId);

  @Nullable PgGPlumBaseTablespace getTablespace();

  /**
   * Uses the same property name as the database's tablespace id, but is bound to this interface.
   */
  BasicMetaProperty<Long> TABLESPACE_ID = BasicMetaProperty.create("TablespaceId", PropertyConverter.T_LONG, PgGPlumBaseMatView.class);
}
