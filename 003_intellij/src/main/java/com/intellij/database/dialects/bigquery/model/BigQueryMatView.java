/*
 * Materialized view in the BigQuery model. Its parent is a BigQuerySchema, which also answers
 * getSchema, and its columns are BigQueryMatViewColumn entries. It adds a refresh on/off flag and
 * a refresh interval in minutes, each bound to a meta property declared at the end.
 */
package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.model.basic.BasicModMatView;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unchecked")
public interface BigQueryMatView extends BigQueryLikeView, BasicModMatView {
  @Override
  @Nullable
  default BigQuerySchema getSchema() {
    // The schema is the direct parent, so getSchema is null whenever getParent is null.
    return getParent();
  }

  @Override
  @Nullable
  BigQuerySchema getParent();

  @Override
  default @Nullable NamingFamily<@NotNull ? extends BigQueryMatView> getParentFamily() {
    // No family of sibling views is exposed; null is returned.
    return null;
  }

  @Override
  @NotNull
  ModPositioningNamingFamily<@NotNull ? extends BigQueryMatViewColumn> getColumns();

  boolean isEnableRefresh();

  double getRefreshIntervalMinutes();


  void setEnableRefresh(boolean value);

  void setRefreshIntervalMinutes(double value);

  /**
   * The flag uses the boolean converter and the interval the double converter, so fractional
   * intervals such as 1.5 minutes can be stored.
   */
  BasicMetaProperty<@Nullable Boolean> ENABLE_REFRESH = BasicMetaProperty.create("EnableRefresh", PropertyConverter.T_BOOLEAN, BigQueryMatView.class);
  BasicMetaProperty<Double> REFRESH_INTERVAL_MINUTES = BasicMetaProperty.create("RefreshIntervalMinutes", PropertyConverter.T_DOUBLE, BigQueryMatView.class);
}
