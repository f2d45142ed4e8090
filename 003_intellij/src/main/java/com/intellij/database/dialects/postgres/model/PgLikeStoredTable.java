package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.basic.BasicModElement;
import org.jetbrains.annotations.Nullable;

/** An object of a PostgreSQL schema whose rows rules and triggers act on: a table or a view. */
public interface PgLikeStoredTable extends BasicModElement {
  /**
   * Narrows the inherited return type to PgSchema; may be null.
   */
  @Override
  @Nullable PgSchema getSchema();
}
