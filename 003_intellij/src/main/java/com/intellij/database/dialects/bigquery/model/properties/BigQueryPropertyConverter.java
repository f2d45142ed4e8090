package com.intellij.database.dialects.bigquery.model.properties;

import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.NotNull;

/** Reads and writes the properties of BigQuery models that are of BigQuery's own types. */
public final class BigQueryPropertyConverter {
  public static final Class<BigQueryTableColumnType> T_BIG_QUERY_TABLE_COLUMN_TYPE = BigQueryTableColumnType.class;

  private BigQueryPropertyConverter() {
  }

  /**
   * Reads stored text into the enum through the shared enum importer. The result is declared not
   * null.
   */
  public static @NotNull BigQueryTableColumnType importBigQueryTableColumnType(@NotNull String text) {
    return PropertyConverter.importEnum(text, BigQueryTableColumnType.class);
  }
}
