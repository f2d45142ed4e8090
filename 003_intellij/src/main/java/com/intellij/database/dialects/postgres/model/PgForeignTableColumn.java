/*
 * Declares the model contract for a column of a PostgreSQL foreign table. It covers the data type,
 * type id and resolved type, default expression, and the not-null, computed, auto-increment and
 * inherited flags. It also holds a sequence identity, option strings and name flags. The parent is
 * the foreign table, also exposed through the default getForeignTable, while implementations must
 * supply getSchema. The constants at the end register the stored properties, including Position,
 * and one reference, TYPE_REF.
 */
package com.intellij.database.dialects.postgres.model;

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
 * A foreign table column of a PostgreSQL model.
 */
public interface PgForeignTableColumn extends DasColumn, BasicArrangedElement {
  @Nullable PgForeignTable getParent();

  boolean isAutoInc();

  void setAutoInc(boolean autoInc);

  @Nullable SequenceIdentity getSequenceIdentity();

  void setSequenceIdentity(SequenceIdentity sequenceIdentity);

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
   * The data type is annotated not-null, but the resolved type from getType is nullable. Code that
   * needs the definition object must check for null even when a data type is present.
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

  /**
   * The type id is a primitive long, separate from the nullable getType. Reading one does not give
   * the other.
   */
  long getTypeId();

  void setTypeId(long typeId);

  /**
   * Not-null list getter, with a List setter and a varargs setter. A bare null argument matches
   * both setters and needs a cast.
   */
  @NotNull List<String> getOptions();

  void setOptions(List<String> options);

  void setOptions(String... options);

  @Nullable PgGPlumBaseDefType getType();

  /** The element this one belongs to: its parent. */
  default @Nullable PgForeignTable getForeignTable() {
    return getParent();
  }

  /**
   * Redeclared abstract with the narrower PgSchema type and no default. Unlike PgForeignTable,
   * which derives the schema from its parent, each implementation must provide this one.
   */
  @Override
  @Nullable PgSchema getSchema();

  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgForeignTableColumn.class);
  /**
   * DataType.class is passed directly as the value class, in place of a PropertyConverter
   * constant.
   */
  BasicMetaProperty<DataType> DATA_TYPE = BasicMetaProperty.create("DataType", DataType.class, PgForeignTableColumn.class);
  BasicMetaProperty<String> DEFAULT_EXPRESSION = BasicMetaProperty.create("DefaultExpression", PropertyConverter.T_STRING, PgForeignTableColumn.class);
  BasicMetaProperty<Boolean> INHERITED = BasicMetaProperty.create("Inherited", PropertyConverter.T_BOOLEAN, PgForeignTableColumn.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgForeignTableColumn.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgForeignTableColumn.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgForeignTableColumn.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgForeignTableColumn.class);
  BasicMetaProperty<Boolean> NOT_NULL = BasicMetaProperty.create("NotNull", PropertyConverter.T_BOOLEAN, PgForeignTableColumn.class);
  BasicMetaProperty<List<String>> OPTIONS = BasicMetaProperty.create("Options", List.class, PgForeignTableColumn.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgForeignTableColumn.class);
  /**
   * Position uses the short converter, so its values are held as Short.
   */
  BasicMetaProperty<Short> POSITION = BasicMetaProperty.create("Position", PropertyConverter.T_SHORT, PgForeignTableColumn.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgForeignTableColumn.class);
  BasicMetaProperty<Long> TYPE_ID = BasicMetaProperty.create("TypeId", PropertyConverter.T_LONG, PgForeignTableColumn.class);
  /**
   * A reference constant, not a property. It names Type, with this interface as source and
   * PgGPlumBaseDefType as target, the same type that getType returns.
   */
  BasicMetaReference<PgForeignTableColumn, PgGPlumBaseDefType> TYPE_REF = BasicMetaReference.create("Type", PgGPlumBaseDefType.class, PgForeignTableColumn.class);
}
