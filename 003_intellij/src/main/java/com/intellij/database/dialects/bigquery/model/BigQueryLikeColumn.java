/*
 * Column contract shared by BigQuery table-like objects. It adds an AutoCreated flag, which
 * AUTO_CREATED registers as a boolean meta property.
 */
package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.model.basic.BasicModTableOrViewColumn;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

public interface BigQueryLikeColumn extends BasicModTableOrViewColumn {
  BasicMetaProperty<Boolean> AUTO_CREATED = BasicMetaProperty.create("AutoCreated", PropertyConverter.T_BOOLEAN, BigQueryLikeColumn.class);

  @Override
  boolean isAutoCreated();

  void setAutoCreated(boolean autoCreated);
}
