/*
 * Describes one column of a view in the database model. It has a nullable view parent, a data
 * type, a default expression, computed and not-null flags, a comment, a state number and name
 * flags, each with a getter and a setter. getView is a typed alias of getParent. The
 * BasicMetaProperty constants name the stored properties with their value types, including a
 * Position that has no accessor among the methods declared here.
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
 * A view column of a PostgreSQL model.
 */
public interface PgViewColumn extends DasColumn, BasicArrangedElement {
  @Nullable PgView getParent();

  @Nullable String getDefaultExpression();

  void setDefaultExpression(String defaultExpression);

  boolean isComputed();

  void setComputed(boolean set);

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

  /**
   * Never null by its annotation, unlike the comment and the default expression, which may be
   * null.
   */
  @NotNull DataType getDataType();

  void setDataType(DataType value);

  boolean isNotNull();

  void setNotNull(boolean value);

  long getStateNumber();

  void setStateNumber(long value);

  /**
   * Redeclared without a body to narrow the inherited return type to PgSchema; an implementation
   * must supply it, since no default here derives it from the parent view.
   */
  @Override
  @Nullable PgSchema getSchema();

  /** The element this one belongs to: its parent. */
  default @Nullable PgView getView() {
    return getParent();
  }

  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgViewColumn.class);
  BasicMetaProperty<DataType> DATA_TYPE = BasicMetaProperty.create("DataType", DataType.class, PgViewColumn.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgViewColumn.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgViewColumn.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgViewColumn.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgViewColumn.class);
  BasicMetaProperty<Boolean> NOT_NULL = BasicMetaProperty.create("NotNull", PropertyConverter.T_BOOLEAN, PgViewColumn.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgViewColumn.class);
  /**
   * Stored as a short through T_SHORT, so a position above 32767 cannot be held.
   */
  BasicMetaProperty<Short> POSITION = BasicMetaProperty.create("Position", PropertyConverter.T_SHORT, PgViewColumn.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgViewColumn.class);
}
