/*
 * Models one partition of a Greenplum local table: its kind, its key columns, its bound values (a
 * values string, or start, end and every values with inclusive flags), whether it is the default
 * partition, and its order and level. All bound values are nullable strings, not parsed values.
 * getColumns and getLocalTable are default aliases of getColumns_2 and getParent, while getSchema
 * is redeclared without a body and left to implementations.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.greenplum.model.properties.GPlumPartitionKind;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A partition of a Greenplum model.
 */
public interface GPlumPartition extends BasicIdentifiedElement {
  /**
   * The parent is a local table, not a schema; getSchema below is not derived from this parent
   * here.
   */
  @Nullable GPlumLocalTable getParent();

  @Nullable String getComment();

  void setComment(String comment);

  boolean isNameSurrogate();

  void setNameSurrogate(boolean nameSurrogate);

  boolean isNameScripted();

  void setNameScripted(boolean nameScripted);

  boolean isNameQuoted();

  void setNameQuoted(boolean nameQuoted);

  boolean isOutdated();

  void setOutdated(boolean outdated);

  /**
   * TableId is an int read through T_INT, while OBJECT_ID below is a long, so the two ids have
   * different widths.
   */
  int getTableId();

  void setTableId(int tableId);

  @NotNull GPlumPartitionKind getPartitionKind();

  void setPartitionKind(GPlumPartitionKind partitionKind);

  /**
   * The columns getter is named getColumns_2, and getColumns below only forwards to it; the stored
   * property is still named Columns.
   */
  @NotNull List<Integer> getColumns_2();

  /**
   * Columns have a list setter and a varargs setter; setColumns(1, 2) takes the varargs form, and
   * a bare null fits both and needs a cast.
   */
  void setColumns(List<Integer> columns);

  void setColumns(Integer... values);

  @Nullable String getValues();

  void setValues(String values);

  /**
   * Start, end and every values are nullable strings, each with its own setter; the inclusive
   * flags below are primitive booleans, so they always read true or false even when the matching
   * bound is null.
   */
  @Nullable String getStartValue();

  void setStartValue(String startValue);

  @Nullable String getEndValue();

  void setEndValue(String endValue);

  @Nullable String getEveryValue();

  void setEveryValue(String everyValue);

  boolean isStartInclusive();

  void setStartInclusive(boolean startInclusive);

  boolean isEndInclusive();

  void setEndInclusive(boolean endInclusive);

  /**
   * A primitive flag stored under DEFAULT_PARTITION, set independently of the bound values.
   */
  boolean isDefaultPartition();

  void setDefaultPartition(boolean defaultPartition);

  /**
   * Order and level are primitive ints under T_INT descriptors, so they cannot be null and have no
   * distinct unset value through this interface.
   */
  int getOrder();

  void setOrder(int order);

  int getLevel();

  void setLevel(int level);

  /** The positions of the partition key columns, the property Columns. */
  default @NotNull List<Integer> getColumns() {
    return getColumns_2();
  }

  /** The element this one belongs to: its parent. */
  default @Nullable GPlumLocalTable getLocalTable() {
    return getParent();
  }

  /**
   * Redeclared abstract only to narrow the return type to GPlumSchema; any inherited default is
   * overridden, so implementations must provide it.
   */
  @Override
  @Nullable GPlumSchema getSchema();

  /**
   * List.class carries no element type, so Integer as the element type exists only in the declared
   * generic type of this constant.
   */
  BasicMetaProperty<List<Integer>> COLUMNS = BasicMetaProperty.create("Columns", List.class, GPlumPartition.class);
  BasicMetaProperty<Boolean> DEFAULT_PARTITION = BasicMetaProperty.create("DefaultPartition", PropertyConverter.T_BOOLEAN, GPlumPartition.class);
  BasicMetaProperty<Boolean> END_INCLUSIVE = BasicMetaProperty.create("EndInclusive", PropertyConverter.T_BOOLEAN, GPlumPartition.class);
  BasicMetaProperty<String> END_VALUE = BasicMetaProperty.create("EndValue", PropertyConverter.T_STRING, GPlumPartition.class);
  BasicMetaProperty<String> EVERY_VALUE = BasicMetaProperty.create("EveryValue", PropertyConverter.T_STRING, GPlumPartition.class);
  BasicMetaProperty<Integer> LEVEL = BasicMetaProperty.create("Level", PropertyConverter.T_INT, GPlumPartition.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumPartition.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumPartition.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumPartition.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumPartition.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumPartition.class);
  BasicMetaProperty<Integer> ORDER = BasicMetaProperty.create("Order", PropertyConverter.T_INT, GPlumPartition.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumPartition.class);
  /**
   * The partition kind is stored with GPlumPartitionKind itself as value type, as getPartitionKind
   * is declared non-null.
   */
  BasicMetaProperty<GPlumPartitionKind> PARTITION_KIND = BasicMetaProperty.create("PartitionKind", GPlumPartitionKind.class, GPlumPartition.class);
  BasicMetaProperty<Boolean> START_INCLUSIVE = BasicMetaProperty.create("StartInclusive", PropertyConverter.T_BOOLEAN, GPlumPartition.class);
  BasicMetaProperty<String> START_VALUE = BasicMetaProperty.create("StartValue", PropertyConverter.T_STRING, GPlumPartition.class);
  BasicMetaProperty<Integer> TABLE_ID = BasicMetaProperty.create("TableId", PropertyConverter.T_INT, GPlumPartition.class);
  BasicMetaProperty<String> VALUES = BasicMetaProperty.create("Values", PropertyConverter.T_STRING, GPlumPartition.class);
}
