package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.basic.BasicModModel;
import org.jetbrains.annotations.NotNull;

/** A schema model of a PostgreSQL data source. */
public interface PgModel extends BasicModModel {
  /**
   * Narrowed so callers get a PgRoot without a cast.
   */
  @Override
  @NotNull PgRoot getRoot();
}
