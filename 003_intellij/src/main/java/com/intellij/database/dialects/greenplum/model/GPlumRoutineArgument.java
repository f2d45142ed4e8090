/*
 * Declares one argument of a GPlumRoutine. It covers direction, data type, default expression,
 * variadic and not-null flags, comment and name flags, with static descriptors that include a
 * Short Position. getRoutine forwards to getParent. getSchema is redeclared without a body to
 * return a GPlumSchema.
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
 * A routine argument of a Greenplum model.
 */
public interface GPlumRoutineArgument extends DasArgument, BasicArrangedElement {
  @Nullable String getComment();

  void setComment(String comment);

  boolean isNotNull();

  void setNotNull(boolean notNull);

  @Nullable GPlumRoutine getParent();

  boolean isNameSurrogate();

  void setNameSurrogate(boolean nameSurrogate);

  boolean isNameScripted();

  void setNameScripted(boolean nameScripted);

  boolean isNameQuoted();

  void setNameQuoted(boolean nameQuoted);

  boolean isOutdated();

  void setOutdated(boolean outdated);

  @NotNull ArgumentDirection getArgumentDirection();

  void setArgumentDirection(ArgumentDirection argumentDirection);

  @NotNull DataType getDataType();

  void setDataType(DataType dataType);

  boolean isVariadic();

  void setVariadic(boolean variadic);

  @Nullable String getDefaultExpression();

  void setDefaultExpression(String defaultExpression);

  /** The element this one belongs to: its parent. */
  default @Nullable GPlumRoutine getRoutine() {
    return getParent();
  }

  /**
   * Redeclares the inherited method with a GPlumSchema return type and no body, so each
   * implementation must supply the schema itself. This differs from GPlumRoutine, whose default
   * returns its parent.
   */
  @Override
  @Nullable GPlumSchema getSchema();

  BasicMetaProperty<ArgumentDirection> ARGUMENT_DIRECTION = BasicMetaProperty.create("ArgumentDirection", ArgumentDirection.class, GPlumRoutineArgument.class);
  BasicMetaProperty<DataType> DATA_TYPE = BasicMetaProperty.create("DataType", DataType.class, GPlumRoutineArgument.class);
  BasicMetaProperty<String> DEFAULT_EXPRESSION = BasicMetaProperty.create("DefaultExpression", PropertyConverter.T_STRING, GPlumRoutineArgument.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumRoutineArgument.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumRoutineArgument.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumRoutineArgument.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumRoutineArgument.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumRoutineArgument.class);
  /**
   * Position is a Short read through T_SHORT, so an argument's position must fit the short range,
   * at most 32767.
   */
  BasicMetaProperty<Short> POSITION = BasicMetaProperty.create("Position", PropertyConverter.T_SHORT, GPlumRoutineArgument.class);
  BasicMetaProperty<Boolean> VARIADIC = BasicMetaProperty.create("Variadic", PropertyConverter.T_BOOLEAN, GPlumRoutineArgument.class);
}
