/*
 * Models one column of a GPlumExternalTable as a positioned element. It has a data type, a
 * not-null flag, a default expression, auto-increment, sequence identity, computed and inherited
 * flags, and a type given both as a stored id and as a type object. getExternalTable returns the
 * parent. getSchema is narrowed to GPlumSchema without a default body, and the constants at the
 * end describe the stored values by name and type.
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An external table column of a Greenplum model.
 */
public interface GPlumExternalTableColumn extends DasColumn, BasicArrangedElement {
  @Nullable GPlumExternalTable getParent();

  /**
   * isAutoInc, getSequenceIdentity and isComputed have no descriptor constant below, unlike the
   * other stored values of this column.
   */
  boolean isAutoInc();

  void setAutoInc(boolean autoInc);

  /**
   * Nullable, so a column without a sequence identity returns null here.
   */
  @Nullable SequenceIdentity getSequenceIdentity();

  void setSequenceIdentity(SequenceIdentity sequenceIdentity);

  boolean isComputed();

  void setComputed(boolean computed);

  boolean isNameSurrogate();

  @Nullable String getComment();

  void setComment(String Comment);

  boolean isOutdated();

  void setOutdated(boolean outdated);

  /**
   * The data type is NotNull on read and, unlike on GPlumDefTypeAttribute, has a setter on this
   * type.
   */
  @NotNull DataType getDataType();

  void setDataType(DataType dataType);

  boolean isNotNull();

  void setNotNull(boolean notNull);

  long getStateNumber();

  void setStateNumber(long stateNumber);

  boolean isInherited();

  void setInherited(boolean inherited);

  @Nullable String getDefaultExpression();

  void setDefaultExpression(String defaultExpression);

  void setNameSurrogate(boolean nameSurrogate);

  boolean isNameScripted();

  void setNameScripted(boolean nameScripted);

  boolean isNameQuoted();

  void setNameQuoted(boolean nameQuoted);

  /**
   * The type is kept as a stored long id with a setter. getType separately returns a
   * PgGPlumBaseDefType, the shared base type rather than GPlumDefType, and may be null.
   */
  long getTypeId();

  void setTypeId(long typeId);

  @Nullable PgGPlumBaseDefType getType();

  /** The element this one belongs to: its parent. */
  default @Nullable GPlumExternalTable getExternalTable() {
    return getParent();
  }

  /**
   * Re-declared without a body to narrow the return type to GPlumSchema, leaving it abstract in
   * this interface.
   */
  @Override
  @Nullable GPlumSchema getSchema();

  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumExternalTableColumn.class);
  BasicMetaProperty<DataType> DATA_TYPE = BasicMetaProperty.create("DataType", DataType.class, GPlumExternalTableColumn.class);
  BasicMetaProperty<String> DEFAULT_EXPRESSION = BasicMetaProperty.create("DefaultExpression", PropertyConverter.T_STRING, GPlumExternalTableColumn.class);
  BasicMetaProperty<Boolean> INHERITED = BasicMetaProperty.create("Inherited", PropertyConverter.T_BOOLEAN, GPlumExternalTableColumn.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumExternalTableColumn.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumExternalTableColumn.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumExternalTableColumn.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumExternalTableColumn.class);
  BasicMetaProperty<Boolean> NOT_NULL = BasicMetaProperty.create("NotNull", PropertyConverter.T_BOOLEAN, GPlumExternalTableColumn.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumExternalTableColumn.class);
  /**
   * Position uses the short converter, so its values fit the Java short range.
   */
  BasicMetaProperty<Short> POSITION = BasicMetaProperty.create("Position", PropertyConverter.T_SHORT, GPlumExternalTableColumn.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumExternalTableColumn.class);
  BasicMetaProperty<Long> TYPE_ID = BasicMetaProperty.create("TypeId", PropertyConverter.T_LONG, GPlumExternalTableColumn.class);
  /**
   * TYPE_REF targets PgGPlumBaseDefType, matching the wider return type of getType rather than the
   * Greenplum-specific GPlumDefType.
   */
  BasicMetaReference<GPlumExternalTableColumn, PgGPlumBaseDefType> TYPE_REF = BasicMetaReference.create("Type", PgGPlumBaseDefType.class, GPlumExternalTableColumn.class);
}
