/*
 * Declares a BigQuery view whose parent and schema are the same dataset. It has no parent family,
 * and its columns are a positioning naming family of view columns.
 */
package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.families.NamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view of a dataset.
 */
public interface BigQueryView extends BigQueryLikeView {
  @Override
  @Nullable BigQuerySchema getParent();

  @Override
  default @Nullable BigQuerySchema getSchema() {
    return getParent();
  }

  @Override
  default @Nullable NamingFamily<@NotNull ? extends BigQueryView> getParentFamily() {
    // Always null, so code asking a view for its parent family must handle having none.
    return null;
  }

  @Override
  @NotNull ModPositioningNamingFamily<@NotNull ? extends BigQueryViewColumn> getColumns();
}
