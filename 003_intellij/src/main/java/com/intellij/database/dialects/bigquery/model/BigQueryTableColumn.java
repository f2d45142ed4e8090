/*
 * Column of a BigQueryTable. Parent, table and major object all resolve to the same owning table,
 * and the schema is narrowed to BigQuerySchema. The type is a BigQueryTableColumnType stored
 * through a BigQuery-specific converter, and the column's position in the clustering key is kept
 * as a short.
 */
package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.dialects.bigquery.model.properties.BigQueryPropertyConverter;
import com.intellij.database.dialects.bigquery.model.properties.BigQueryTableColumnType;
import com.intellij.database.model.basic.BasicModTableColumn;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unchecked")
public interface BigQueryTableColumn extends BasicModTableColumn, BigQueryLikeColumn {
  @Override
  @Nullable
  default BigQueryTable getTable() {
    // getTable forwards to getParent, and getMajorObject forwards to getTable, so all three return
    // the same table or null together.
    return getParent();
  }

  @Override
  @Nullable
  BigQueryTable getParent();

  @Override
  default @Nullable BigQueryTable getMajorObject() {
    return getTable();
  }

  @Override
  default @Nullable PositioningNamingFamily<@NotNull ? extends BigQueryTableColumn> getParentFamily() {
    // No family of sibling columns is exposed; null is returned.
    return null;
  }

  @Override
  @Nullable
  BigQuerySchema getSchema();

  /**
   * Ordinal position of this column in the clustering key.
   */
  short getClusteringOrdinalPosition();

  /**
   * The type is declared non-null, and its setter likewise takes a non-null value.
   */
  @NotNull
  BigQueryTableColumnType getType();


  void setClusteringOrdinalPosition(short value);

  void setType(@NotNull BigQueryTableColumnType value);

  BasicMetaProperty<Short> CLUSTERING_ORDINAL_POSITION = BasicMetaProperty.create("ClusteringOrdinalPosition", PropertyConverter.T_SHORT, BigQueryTableColumn.class);
  /**
   * The type needs the BigQuery converter because its value is a BigQueryTableColumnType rather
   * than a base type, while the clustering position uses the short converter.
   */
  BasicMetaProperty<BigQueryTableColumnType> TYPE = BasicMetaProperty.create("Type", BigQueryPropertyConverter.T_BIG_QUERY_TABLE_COLUMN_TYPE, BigQueryTableColumn.class);
}
