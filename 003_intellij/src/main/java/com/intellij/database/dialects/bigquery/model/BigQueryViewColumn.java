package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column of a view.
 */
public interface BigQueryViewColumn extends BigQueryLikeColumn {
  @Override
  @Nullable BigQueryView getParent();

  /**
   * The default gives no sibling family, so callers must handle null.
   */
  @Override
  default @Nullable PositioningNamingFamily<@NotNull ? extends BigQueryViewColumn> getParentFamily() {
    return null;
  }

  @Override
  BigQuerySchema getSchema();

  /** The view of the column: its parent. */
  default @Nullable BigQueryView getView() {
    // This is the same object as getParent; it is null for a detached column.
    return getParent();
  }
}
