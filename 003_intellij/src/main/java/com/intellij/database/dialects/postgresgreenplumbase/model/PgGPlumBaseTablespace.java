/*
 * Describes a tablespace element: its owner, a state number, a comment, a location text and an
 * option list that is non-null when read. The introspector fills the root's tablespaces from the
 * server.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A tablespace of a PostgreSQL or Greenplum server. */
public interface PgGPlumBaseTablespace extends BasicIdentifiedElement, PgGPlumBaseObjectWithOwner {
  long getStateNumber();

  void setStateNumber(long stateNumber);

  @Nullable String getComment();

  void setComment(@Nullable String comment);

  @Nullable String getLocation();

  void setLocation(@Nullable String location);

  @NotNull List<String> getOptions();

  void setOptions(List<String> options);
}
