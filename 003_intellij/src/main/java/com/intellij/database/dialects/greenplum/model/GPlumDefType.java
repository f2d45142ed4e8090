/*
 * Models a user-defined data type that lives in a GPlumSchema. It owns an ordered family of
 * attributes and a family of checks, and stores a definition, a list of labels, a default
 * expression, a not-null flag and a link to a base type. Getters and setters hold the state, and a
 * default getSchema maps the schema onto the parent. The constants at the end describe each stored
 * value by name and type for generic access. The sub-kind and the base type can be read but have
 * no setter here.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresbase.model.properties.PgDataTypeSubKind;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefType;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectWithOwner;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A data type of a Greenplum model.
 */
public interface GPlumDefType extends PgGPlumBaseDefType, PgGPlumBaseObjectWithOwner, BasicIdentifiedElement {
  @Nullable GPlumSchema getParent();

  /**
   * Attributes come in a positioning family, so their order is part of the model; each attribute
   * also carries a POSITION property. Checks come in a naming-identifying family instead.
   */
  @NotNull ModPositioningNamingFamily<? extends GPlumDefTypeAttribute> getAttributes();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumDefTypeCheck> getChecks_2();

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

  boolean isFaceless();

  void setFaceless(boolean val);

  long getStateNumber();

  void setStateNumber(long val);

  /**
   * Only a getter is declared. It is NotNull, so every type reports some PgDataTypeSubKind value,
   * and SUB_KIND still lists it as a property.
   */
  @NotNull PgDataTypeSubKind getSubKind();

  @Nullable String getDefinition();

  void setDefinition(String val);

  /**
   * Labels are read as a NotNull List but can be written only through varargs. A caller holding a
   * List must pass it as an array, for example list.toArray(new String[0]).
   */
  @NotNull List<String> getLabels();

  /**
   * Calling setLabels() with no arguments passes an empty array.
   */
  void setLabels(String... val);

  @Nullable String getDefaultExpression();

  void setDefaultExpression(String val);

  boolean isNotNull();

  void setNotNull(boolean val);

  /**
   * The base type appears twice: as a stored long id with a setter, and as the GPlumDefType
   * returned by getBaseType, which may be null. BASE_TYPE_REF describes the second as a link from
   * one GPlumDefType to another.
   */
  long getBaseTypeId();

  void setBaseTypeId(long val);

  @Nullable GPlumDefType getBaseType();

  /**
   * Returns the parent, so a type with no parent reports no schema either. A change to how parents
   * are assigned also changes what getSchema returns.
   */
  @Override
  default @Nullable GPlumSchema getSchema() {
    return getParent();
  }

  /**
   * Descriptors are sorted by name. NAME and OBJECT_ID have no accessor in this interface, and
   * LABELS registers the raw List class.
   */
  BasicMetaProperty<Long> BASE_TYPE_ID = BasicMetaProperty.create("BaseTypeId", PropertyConverter.T_LONG, GPlumDefType.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumDefType.class);
  BasicMetaProperty<String> DEFAULT_EXPRESSION = BasicMetaProperty.create("DefaultExpression", PropertyConverter.T_STRING, GPlumDefType.class);
  BasicMetaProperty<String> DEFINITION = BasicMetaProperty.create("Definition", PropertyConverter.T_STRING, GPlumDefType.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, GPlumDefType.class);
  BasicMetaProperty<List<String>> LABELS = BasicMetaProperty.create("Labels", List.class, GPlumDefType.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumDefType.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumDefType.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumDefType.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumDefType.class);
  BasicMetaProperty<Boolean> NOT_NULL = BasicMetaProperty.create("NotNull", PropertyConverter.T_BOOLEAN, GPlumDefType.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumDefType.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumDefType.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumDefType.class);
  BasicMetaProperty<PgDataTypeSubKind> SUB_KIND = BasicMetaProperty.create("SubKind", PgDataTypeSubKind.class, GPlumDefType.class);
  BasicMetaReference<GPlumDefType, GPlumDefType> BASE_TYPE_REF = BasicMetaReference.create("BaseType", GPlumDefType.class, GPlumDefType.class);
}
