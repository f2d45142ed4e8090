/*
 * Adds three nullable string properties shared by BigQuery table-like objects. Each has a getter
 * and a setter, and each is registered as a meta property under BigQueryLikeTable; BigQueryTable
 * builds on this contract.
 */
package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModTableOrView;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.Nullable;

public interface BigQueryLikeTable extends BasicModMajorObject, BasicModTableOrView {
  /**
   * Each meta property pairs a stored property name with the string converter. Labels are
   * therefore kept as one string, not as a structured collection, and the expiration timestamp
   * stays text rather than a date type.
   */
  BasicMetaProperty<@Nullable String> EXPIRATION_TIMESTAMP = BasicMetaProperty.create("ExpirationTimestamp", PropertyConverter.T_STRING, BigQueryLikeTable.class);
  BasicMetaProperty<@Nullable String> FRIENDLY_NAME = BasicMetaProperty.create("FriendlyName", PropertyConverter.T_STRING, BigQueryLikeTable.class);
  BasicMetaProperty<@Nullable String> LABELS = BasicMetaProperty.create("Labels", PropertyConverter.T_STRING, BigQueryLikeTable.class);

  /**
   * Timestamp at which this table will be deleted.
   */
  @Nullable
  String getExpirationTimestamp();

  /**
   * A descriptive name for this table.
   */
  @Nullable
  String getFriendlyName();

  /**
   * The labels associated with this table.
   */
  @Nullable
  String getLabels();


  void setExpirationTimestamp(@Nullable String value);

  void setFriendlyName(@Nullable String value);

  void setLabels(@Nullable String value);
}
