/*
 * Declares a column of a Greenplum foreign table. It holds auto-increment, sequence identity and
 * computed settings, naming flags, a comment and options. It also holds a data type, not-null and
 * inherited flags, a default expression, and a type given both by id and as a PgGPlumBaseDefType
 * element. Each stored property has a descriptor keyed by name, with GPlumForeignTableColumn as
 * owner. The type also has TYPE_REF, a BasicMetaReference, alongside the TYPE_ID property.
 * getForeignTable only forwards to getParent.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefType;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A foreign table column of a Greenplum model.
 */
public interface GPlumForeignTableColumn extends DasColumn, BasicArrangedElement {
  @Nullable GPlumForeignTable getParent();

  boolean isAutoInc();

  void setAutoInc(boolean value);

  @Nullable SequenceIdentity getSequenceIdentity();

  void setSequenceIdentity(SequenceIdentity value);

  boolean isComputed();

  void setComputed(boolean value);

  boolean isNameSurrogate();

  void setNameSurrogate(boolean value);

  boolean isNameScripted();

  void setNameScripted(boolean value);

  boolean isNameQuoted();

  void setNameQuoted(boolean value);

  @Nullable String getComment();

  void setComment(String value);

  boolean isOutdated();

  void setOutdated(boolean value);

  @NotNull List<String> getOptions();

  void setOptions(List<String> value);

  void setOptions(String... value);

  @NotNull DataType getDataType();

  void setDataType(DataType value);

  boolean isNotNull();

  void setNotNull(boolean value);

  long getStateNumber();

  void setStateNumber(long stateNumber);

  boolean isInherited();

  void setInherited(boolean inherited);

  @Nullable String getDefaultExpression();

  void setDefaultExpression(String defaultExpression);

  long getTypeId();

  void setTypeId(long typeId);

  @Nullable PgGPlumBaseDefType getType();

  /** The element this one belongs to: its parent. */
  default @Nullable GPlumForeignTable getForeignTable() {
    return getParent();
  }

  /**
   * Redeclared only to narrow the return type to GPlumSchema, with no default body here, unlike
   * getForeignTable.
   */
  @Override
  @Nullable GPlumSchema getSchema();

  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumForeignTableColumn.class);
  BasicMetaProperty<DataType> DATA_TYPE = BasicMetaProperty.create("DataType", DataType.class, GPlumForeignTableColumn.class);
  BasicMetaProperty<String> DEFAULT_EXPRESSION = BasicMetaProperty.create("DefaultExpression", PropertyConverter.T_STRING, GPlumForeignTableColumn.class);
  BasicMetaProperty<Boolean> INHERITED = BasicMetaProperty.create("Inherited", PropertyConverter.T_BOOLEAN, GPlumForeignTableColumn.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumForeignTableColumn.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumForeignTableColumn.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumForeignTableColumn.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumForeignTableColumn.class);
  BasicMetaProperty<Boolean> NOT_NULL = BasicMetaProperty.create("NotNull", PropertyConverter.T_BOOLEAN, GPlumForeignTableColumn.class);
  BasicMetaProperty<List<String>> OPTIONS = BasicMetaProperty.create("Options", List.class, GPlumForeignTableColumn.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumForeignTableColumn.class);
  /**
   * POSITION is typed Short through T_SHORT and has no accessor declared in this interface, nor do
   * NAME and the other name-only descriptors above.
   */
  BasicMetaProperty<Short> POSITION = BasicMetaProperty.create("Position", PropertyConverter.T_SHORT, GPlumForeignTableColumn.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumForeignTableColumn.class);
  BasicMetaProperty<Long> TYPE_ID = BasicMetaProperty.create("TypeId", PropertyConverter.T_LONG, GPlumForeignTableColumn.class);
  /**
   * Reference descriptor typed from a column to PgGPlumBaseDefType, separate from the plain
   * TYPE_ID property that holds the id.
   */
  BasicMetaReference<GPlumForeignTableColumn, PgGPlumBaseDefType> TYPE_REF = BasicMetaReference.create("Type", PgGPlumBaseDefType.class, GPlumForeignTableColumn.class);
}
