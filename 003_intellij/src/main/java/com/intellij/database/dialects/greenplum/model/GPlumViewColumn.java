/*
 * Describes a column of a Greenplum view-like element. It carries the column's data type, not-null
 * and computed flags, default expression, comment and naming state, and POSITION places it among
 * its siblings. getView narrows the parent with a pattern match and returns null when the parent
 * is not a GPlumView. Callers must therefore handle null even for a column that has a parent. The
 * constants name each stored property for access by name.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view column of a Greenplum model.
 */
public interface GPlumViewColumn extends DasColumn, BasicArrangedElement {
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
   * Declared non-null, unlike the default expression and the comment.
   */
  @NotNull DataType getDataType();

  void setDataType(DataType dataType);

  boolean isNotNull();

  void setNotNull(boolean notNull);

  long getStateNumber();

  void setStateNumber(long stateNumber);

  /**
   * Schema is only declared here, narrowed to a Greenplum schema, with no default body.
   */
  @Override
  @Nullable GPlumSchema getSchema();

  /** The view of the column; null for a column of a materialized view. */
  default @Nullable GPlumView getView() {
    // A column whose parent is a GPlumView gets that view back; any other parent gives null, and
    // so does a null parent, since instanceof is false for null.
    return getParent() instanceof GPlumView view ? view : null;
  }

  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumViewColumn.class);
  BasicMetaProperty<DataType> DATA_TYPE = BasicMetaProperty.create("DataType", DataType.class, GPlumViewColumn.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumViewColumn.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumViewColumn.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumViewColumn.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumViewColumn.class);
  BasicMetaProperty<Boolean> NOT_NULL = BasicMetaProperty.create("NotNull", PropertyConverter.T_BOOLEAN, GPlumViewColumn.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumViewColumn.class);
  /**
   * Position has no accessor in this interface; its short converter limits the stored value to the
   * range of a short.
   */
  BasicMetaProperty<Short> POSITION = BasicMetaProperty.create("Position", PropertyConverter.T_SHORT, GPlumViewColumn.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumViewColumn.class);
}
