package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column of a materialized view.
 */
public interface BigQueryMatViewColumn extends BigQueryLikeColumn {
  @Override
  @Nullable BigQueryMatView getParent();

  /**
   * The default gives no sibling family, so callers must handle null.
   */
  @Override
  default @Nullable PositioningNamingFamily<@NotNull ? extends BigQueryMatViewColumn> getParentFamily() {
    return null;
  }

  @Override
  BigQuerySchema getSchema();

  /** The materialized view of the column: its parent. */
  default @Nullable BigQueryMatView getMatView() {
    // This is the same object as getParent; it is null for a detached column.
    return getParent();
  }
}
