package com.intellij.database.dialects.bigquery.model.properties;

/** The part a column of a BigQuery table takes in how the table is stored. */
public enum BigQueryTableColumnType {
  /**
   * Each table column plays exactly one of these parts.
   */
  REGULAR, PARTITIONING, CLUSTERING
}
