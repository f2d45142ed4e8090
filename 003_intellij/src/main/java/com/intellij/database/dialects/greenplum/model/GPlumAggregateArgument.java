/*
 * Describes one argument of a Greenplum aggregate: its direction, data type, default expression,
 * not-null flag, and name and state flags. Its position comes from BasicArrangedElement and orders
 * it among the aggregate's arguments.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.ArgumentDirection;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An aggregate argument of a Greenplum model.
 */
public interface GPlumAggregateArgument extends DasArgument, BasicArrangedElement {
  @Nullable GPlumAggregate getParent();

  @Nullable String getComment();

  void setComment(String comment);

  boolean isNotNull();

  void setNotNull(boolean notNull);

  @Nullable String getDefaultExpression();

  void setDefaultExpression(String defaultExpression);

  boolean isNameSurrogate();

  void setNameSurrogate(boolean nameSurrogate);

  boolean isNameScripted();

  void setNameScripted(boolean nameScripted);

  boolean isNameQuoted();

  void setNameQuoted(boolean nameQuoted);

  boolean isOutdated();

  void setOutdated(boolean outdated);

  /**
   * Direction and data type are both declared not null.
   */
  @NotNull ArgumentDirection getArgumentDirection();

  void setArgumentDirection(ArgumentDirection argumentDirection);

  @NotNull DataType getDataType();

  void setDataType(DataType dataType);

  /** The element this one belongs to: its parent. */
  default @Nullable GPlumAggregate getAggregate() {
    return getParent();
  }

  /**
   * getSchema is redeclared only to narrow its return type to GPlumSchema, and this interface
   * gives it no body.
   */
  @Override
  @Nullable GPlumSchema getSchema();

  /**
   * Each constant pairs a property name with its type and this interface, matching the accessors
   * by name.
   */
  BasicMetaProperty<ArgumentDirection> ARGUMENT_DIRECTION = BasicMetaProperty.create("ArgumentDirection", ArgumentDirection.class, GPlumAggregateArgument.class);
  BasicMetaProperty<DataType> DATA_TYPE = BasicMetaProperty.create("DataType", DataType.class, GPlumAggregateArgument.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumAggregateArgument.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumAggregateArgument.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumAggregateArgument.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumAggregateArgument.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumAggregateArgument.class);
  /**
   * The position is stored as a Short. Code that compares it with Int positions converts it first,
   * as columnNames does.
   */
  BasicMetaProperty<Short> POSITION = BasicMetaProperty.create("Position", PropertyConverter.T_SHORT, GPlumAggregateArgument.class);
}
