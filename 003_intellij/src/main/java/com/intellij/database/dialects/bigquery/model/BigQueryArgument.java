/*
 * Declares an argument of a BigQuery routine typed to the BigQuery model: its parent is a routine,
 * its schema a BigQuerySchema, and getRoutine is getParent under another name.
 */
package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.model.basic.BasicModArgument;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An argument of a routine.
 */
public interface BigQueryArgument extends BasicModArgument {
  @Override
  @Nullable BigQueryRoutine getParent();

  @Override
  default @Nullable PositioningNamingFamily<@NotNull ? extends BigQueryArgument> getParentFamily() {
    // Always null here, so callers of getParentFamily must cope with an argument having none.
    return null;
  }

  @Override
  BigQuerySchema getSchema();

  /** The routine of the argument: its parent. */
  default @Nullable BigQueryRoutine getRoutine() {
    return getParent();
  }
}
