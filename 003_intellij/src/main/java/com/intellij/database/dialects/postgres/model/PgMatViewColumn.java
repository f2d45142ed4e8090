/*
 * Declares the model contract for a column of a PostgreSQL materialized view. It covers name
 * flags, comment, data type, nullability, default expression and the computed flag, each with a
 * getter and setter, plus static descriptors naming the stored properties. The parent is the view,
 * so getMatView returns it directly while getSchema is left abstract for implementations to
 * resolve.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A materialized view column of a PostgreSQL model.
 */
public interface PgMatViewColumn extends DasColumn, BasicArrangedElement {
  /**
   * Parent is the owning materialized view and may be null.
   */
  @Nullable PgMatView getParent();

  @Nullable String getDefaultExpression();

  void setDefaultExpression(String defaultExpression);

  boolean isComputed();

  void setComputed(boolean computed);

  boolean isNameSurrogate();

  void setNameSurrogate(boolean nameSurrogate);

  boolean isNameScripted();

  void setNameScripted(boolean nameScripted);

  boolean isNameQuoted();

  void setNameQuoted(boolean nameQuoted);

  @Nullable String getComment();

  void setComment(String comment);

  boolean isOutdated();

  void setOutdated(boolean outdated);

  /**
   * The type is kept only as a DataType value under DATA_TYPE. Unlike PgLocalTableColumn, there is
   * no type id and no type reference here.
   */
  @NotNull DataType getDataType();

  void setDataType(DataType dataType);

  boolean isNotNull();

  void setNotNull(boolean notNull);

  long getStateNumber();

  void setStateNumber(long stateNumber);

  /** The element this one belongs to: its parent. */
  default @Nullable PgMatView getMatView() {
    return getParent();
  }

  /**
   * Redeclared abstract with a PgSchema return type. A column's parent is a view rather than a
   * schema, so the getParent shortcut used by schema-level objects does not apply.
   */
  @Override
  @Nullable PgSchema getSchema();

  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgMatViewColumn.class);
  BasicMetaProperty<DataType> DATA_TYPE = BasicMetaProperty.create("DataType", DataType.class, PgMatViewColumn.class);
  /**
   * Name has a descriptor but no accessor declared in this interface.
   */
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgMatViewColumn.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgMatViewColumn.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgMatViewColumn.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgMatViewColumn.class);
  BasicMetaProperty<Boolean> NOT_NULL = BasicMetaProperty.create("NotNull", PropertyConverter.T_BOOLEAN, PgMatViewColumn.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgMatViewColumn.class);
  /**
   * Position is stored as a Short through T_SHORT; no accessor for it is declared in this
   * interface.
   */
  BasicMetaProperty<Short> POSITION = BasicMetaProperty.create("Position", PropertyConverter.T_SHORT, PgMatViewColumn.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgMatViewColumn.class);
}
