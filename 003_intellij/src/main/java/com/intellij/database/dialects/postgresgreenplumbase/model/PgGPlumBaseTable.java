package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModTable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Set;

/** A table of a PostgreSQL or Greenplum schema, with the ids of the tables it inherits from and of those inheriting from it. */
public interface PgGPlumBaseTable extends BasicModTable, BasicIdentifiedElement, PgGPlumBaseObjectWithOwner {
  /**
   * Ancestor ids are a list, keeping their order; successor ids are a set, each id once.
   */
  @NotNull List<Long> getAncestorIds();

  @NotNull Set<Long> getSuccessorIds();

  @Override
  @Nullable PgGPlumBaseSchema getSchema();
}
