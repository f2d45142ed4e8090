/*
 * Describes an index element: unique and primary flags, a condition text, the ids of its access
 * method and tablespace, and three column collections that together give its key. The introspector
 * fills those collections in one pass over the index's column rows.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicColumniation;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModIndex;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Set;

/** An index of a PostgreSQL or Greenplum table or materialized view. */
public interface PgGPlumBaseIndex extends BasicModIndex, BasicColumniation, BasicIdentifiedElement {
  long getStateNumber();

  void setStateNumber(long stateNumber);

  boolean isUnique();

  void setUnique(boolean unique);

  boolean isPrimary();

  void setPrimary(boolean primary);

  @Nullable String getCondition();

  void setCondition(@Nullable String condition);

  long getAccessMethodId();

  void setAccessMethodId(long accessMethodId);

  long getTablespaceId();

  void setTablespaceId(long tablespaceId);

  @NotNull List<String> getColNames();

  /**
   * Receives the key columns, each a table column name or an expression text, in row order. A name
   * here may also appear in the reverse set.
   */
  void setColNames(@Nullable List<String> colNames);

  @NotNull List<String> getIncludedColNames();

  void setIncludedColNames(@Nullable List<String> includedColNames);

  @NotNull Set<String> getReverseColNames();

  /**
   * Holds the names from the key or included lists whose rows had option bit 1 set. Because it is
   * a set, a name repeated in the rows counts once.
   */
  void setReverseColNames(@Nullable Set<String> reverseColNames);

  /**
   * Narrows the schema to this family's schema type; it is null when the index has none.
   */
  @Override
  @Nullable PgGPlumBaseSchema getSchema();
}
