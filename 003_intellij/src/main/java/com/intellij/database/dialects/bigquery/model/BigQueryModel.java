package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.model.basic.BasicModModel;
import org.jetbrains.annotations.NotNull;

/** A schema model of a BigQuery data source. */
public interface BigQueryModel extends BasicModModel {
  /**
   * Narrows the root type, so callers get a BigQueryRoot without a cast.
   */
  @Override
  @NotNull BigQueryRoot getRoot();
}
