/*
 * Describes one attribute of a PostgreSQL defined type. It is an arranged element whose parent is
 * a PgDefType, and its order is held by the Short POSITION property. It carries a not-null flag, a
 * default expression, naming flags, a comment, an outdated flag and a NotNull DataType, each
 * mirrored by a static descriptor. Unlike the checks beside it, it declares no state number or
 * object id.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefTypeAttribute;
import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A data type attribute of a PostgreSQL model.
 */
public interface PgDefTypeAttribute extends PgGPlumBaseDefTypeAttribute, BasicArrangedElement {
  @Nullable PgDefType getParent();

  boolean isNotNull();

  void setNotNull(boolean value);

  @Nullable String getDefaultExpression();

  void setDefaultExpression(String value);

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
   * DataType is NotNull on read and is stored under DATA_TYPE, with the DataType class as its
   * value class.
   */
  @NotNull DataType getDataType();

  /** The element this one belongs to: its parent. */
  default @Nullable PgDefType getDefType() {
    // Returns whatever getParent returns, including null for an attribute without a parent type.
    return getParent();
  }

  /**
   * PgDefType derives getSchema from its parent by default, but this interface re-declares
   * getSchema as abstract, so each implementation must supply it.
   */
  @Override
  @Nullable PgSchema getSchema();

  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgDefTypeAttribute.class);
  BasicMetaProperty<DataType> DATA_TYPE = BasicMetaProperty.create("DataType", DataType.class, PgDefTypeAttribute.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgDefTypeAttribute.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgDefTypeAttribute.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgDefTypeAttribute.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgDefTypeAttribute.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgDefTypeAttribute.class);
  /**
   * Position is a Short, unlike the long ids elsewhere, and matches the positioning family
   * returned by PgDefType.getAttributes.
   */
  BasicMetaProperty<Short> POSITION = BasicMetaProperty.create("Position", PropertyConverter.T_SHORT, PgDefTypeAttribute.class);
}
