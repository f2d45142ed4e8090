/*
 * Models one attribute of a GPlumDefType as a positioned child element with a data type, a
 * not-null flag, a default expression, a comment and name flags. getDefType is another way to
 * reach the parent. getSchema is narrowed to return GPlumSchema, and the constants at the end
 * describe the stored values by name and type.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefTypeAttribute;
import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A data type attribute of a Greenplum model.
 */
public interface GPlumDefTypeAttribute extends PgGPlumBaseDefTypeAttribute, BasicArrangedElement {
  @Nullable GPlumDefType getParent();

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

  @Nullable String getComment();

  void setComment(String comment);

  boolean isOutdated();

  void setOutdated(boolean outdated);

  /**
   * The data type is NotNull and has no setter in this interface, so callers always get a DataType
   * to read but cannot replace it through this type.
   */
  @NotNull DataType getDataType();

  /** The element this one belongs to: its parent. */
  default @Nullable GPlumDefType getDefType() {
    return getParent();
  }

  /**
   * Re-declared without a body to narrow the return type to GPlumSchema. Because no default is
   * given, this interface leaves it abstract, unlike GPlumDefType, which maps it onto the parent.
   */
  @Override
  @Nullable GPlumSchema getSchema();

  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumDefTypeAttribute.class);
  BasicMetaProperty<DataType> DATA_TYPE = BasicMetaProperty.create("DataType", DataType.class, GPlumDefTypeAttribute.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumDefTypeAttribute.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumDefTypeAttribute.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumDefTypeAttribute.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumDefTypeAttribute.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumDefTypeAttribute.class);
  /**
   * Position is stored through the short converter, so its values fit the Java short range of
   * -32768 to 32767. NAME and POSITION have no accessor declared in this interface.
   */
  BasicMetaProperty<Short> POSITION = BasicMetaProperty.create("Position", PropertyConverter.T_SHORT, GPlumDefTypeAttribute.class);
}
