package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A foreign server of a foreign data wrapper of a PostgreSQL or Greenplum database. */
public interface PgGPlumBaseForeignServer extends BasicIdentifiedElement, PgGPlumBaseObjectWithOwner {
  long getStateNumber();

  void setStateNumber(long stateNumber);

  /**
   * Never null on read, though the setter takes a list that is not annotated.
   */
  @NotNull List<String> getOptions();

  void setOptions(List<String> options);

  /**
   * Type and version are optional for a foreign server, so both may be null.
   */
  @Nullable String getType();

  void setType(@Nullable String type);

  @Nullable String getVersion();

  void setVersion(@Nullable String version);
}
