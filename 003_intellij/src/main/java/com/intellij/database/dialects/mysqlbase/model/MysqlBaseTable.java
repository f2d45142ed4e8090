/*
 * Describes a table in the MySQL-family model. Parented by a schema, it narrows the inherited
 * column, index, key and foreign-key families to MySQL types, then adds triggers and a positioning
 * family of partitions. Engine, collation, and the partition and subpartition method and
 * expression are nullable strings. Each of these has a getter, a setter and a string descriptor.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModTable;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseTable extends BasicModTable, MysqlBaseLikeTable {
  @Override
  @Nullable MysqlBaseSchema getParent();

  /**
   * getSchema returns getParent, so the schema and parent of a table are always the same object.
   */
  @Override
  default @Nullable MysqlBaseSchema getSchema() {
    return getParent();
  }

  /**
   * Returns null by default, so no sibling family is reported.
   */
  @Override
  default @Nullable NamingFamily<@NotNull ? extends MysqlBaseTable> getParentFamily() {
    return null;
  }

  /**
   * Columns and partitions use positioning naming families, while indices, keys, foreign keys and
   * triggers use plain naming families.
   */
  @Override
  @NotNull ModPositioningNamingFamily<@NotNull ? extends MysqlBaseTableColumn> getColumns();

  @Override
  @NotNull ModNamingFamily<@NotNull ? extends MysqlBaseIndex> getIndices();

  @Override
  @NotNull ModNamingFamily<@NotNull ? extends MysqlBaseKey> getKeys();

  @Override
  @NotNull ModNamingFamily<@NotNull ? extends MysqlBaseForeignKey> getForeignKeys();

  @NotNull ModNamingFamily<@NotNull ? extends MysqlBaseTrigger> getTriggers();

  /**
   * The table stores how it is partitioned through the method and expression strings, while each
   * partition stores its own value.
   */
  @NotNull ModPositioningNamingFamily<@NotNull ? extends MysqlBasePartition> getPartitions();

  @Nullable String getEngine();

  @Nullable String getCollation();

  /**
   * Partitioning and subpartitioning each have a method and an expression, and each of the four
   * strings may be null on its own.
   */
  @Nullable String getPartitionMethod();

  @Nullable String getPartitionExpression();

  @Nullable String getSubpartitionMethod();

  @Nullable String getSubpartitionExpression();

  void setEngine(@Nullable String engineID);

  void setCollation(@Nullable String collation);

  void setPartitionMethod(@Nullable String partitionMethod);

  void setPartitionExpression(@Nullable String partitionExpression);

  void setSubpartitionMethod(@Nullable String subpartitionMethod);

  void setSubpartitionExpression(@Nullable String subpartitionExpression);

  BasicMetaProperty<String> ENGINE = BasicMetaProperty.create("Engine", PropertyConverter.T_STRING, MysqlBaseTable.class);

  /**
   * This descriptor is distinct from MysqlBaseSchema.COLLATION even though both are named
   * "Collation", because its owning class is MysqlBaseTable.
   */
  BasicMetaProperty<String> COLLATION = BasicMetaProperty.create("Collation", PropertyConverter.T_STRING, MysqlBaseTable.class);

  BasicMetaProperty<String> PARTITION_METHOD = BasicMetaProperty.create("PartitionMethod", PropertyConverter.T_STRING, MysqlBaseTable.class);

  BasicMetaProperty<String> PARTITION_EXPRESSION = BasicMetaProperty.create("PartitionExpression", PropertyConverter.T_STRING, MysqlBaseTable.class);

  BasicMetaProperty<String> SUBPARTITION_METHOD = BasicMetaProperty.create("SubpartitionMethod", PropertyConverter.T_STRING, MysqlBaseTable.class);

  BasicMetaProperty<String> SUBPARTITION_EXPRESSION = BasicMetaProperty.create("SubpartitionExpression", PropertyConverter.T_STRING, MysqlBaseTable.class);
}
