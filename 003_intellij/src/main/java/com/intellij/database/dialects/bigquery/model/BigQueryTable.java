/*
 * BigQuery table node that combines the basic table contract with the shared BigQueryLikeTable
 * properties. It narrows its parent and schema to BigQuerySchema and its columns to
 * BigQueryTableColumn. It also adds partition expiration, a partition-filter requirement and a KMS
 * key name, each backed by a meta property declared at the end.
 */
package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.model.basic.BasicModTable;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BigQueryTable extends BasicModTable, BigQueryLikeTable {
  @Override
  @Nullable
  default BigQuerySchema getSchema() {
    // The schema is the parent itself, so both return null together.
    return getParent();
  }

  @Override
  @Nullable
  BigQuerySchema getParent();

  @Override
  default @Nullable NamingFamily<@NotNull ? extends BigQueryTable> getParentFamily() {
    // No family of sibling tables is exposed; null is returned.
    return null;
  }

  @Override
  @NotNull
  ModPositioningNamingFamily<@NotNull ? extends BigQueryTableColumn> getColumns();

  /**
   * Partition expiration time in days.
   */
  double getPartitionExpirationDays();

  /**
   * Whether queries must include a partition filter that can be used for partition elimination when querying the table.
   */
  boolean isRequirePartitionFilter();

  /**
   * Resource name of Cloud KMS key for table data encryption.
   */
  @Nullable
  String getKmsKeyName();


  void setPartitionExpirationDays(double value);

  void setRequirePartitionFilter(boolean value);

  void setKmsKeyName(@Nullable String value);

  /**
   * The days property uses a double converter, so a fractional value such as 0.5 days can be
   * stored. The filter requirement uses the boolean converter and the key name the string
   * converter.
   */
  BasicMetaProperty<Double> PARTITION_EXPIRATION_DAYS = BasicMetaProperty.create("PartitionExpirationDays", PropertyConverter.T_DOUBLE, BigQueryTable.class);
  BasicMetaProperty<@Nullable Boolean> REQUIRE_PARTITION_FILTER = BasicMetaProperty.create("RequirePartitionFilter", PropertyConverter.T_BOOLEAN, BigQueryTable.class);
  BasicMetaProperty<@Nullable String> KMS_KEY_NAME = BasicMetaProperty.create("KmsKeyName", PropertyConverter.T_STRING, BigQueryTable.class);
}
