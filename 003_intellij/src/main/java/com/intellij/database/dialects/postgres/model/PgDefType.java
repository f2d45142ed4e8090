/*
 * Models a PostgreSQL defined data type that lives in a schema and owns two child families:
 * positioned attributes and identified checks. Alongside the shared naming, comment, outdated,
 * faceless and state-number properties, it stores type-specific data. That data is a sub kind
 * (getter only), a sub category, definition text, labels, a default expression, a not-null flag
 * and the numeric id of a base type. The base type element is returned by getBaseType and
 * described by BASE_TYPE_REF, a reference from PgDefType to PgDefType, while BASE_TYPE_ID holds
 * the id.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgres.model.properties.PgDataTypeSubCategory;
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
 * A data type of a PostgreSQL model.
 */
public interface PgDefType extends PgGPlumBaseDefType, PgGPlumBaseObjectWithOwner, BasicIdentifiedElement {
  @Nullable PgSchema getParent();

  /**
   * Attributes come in a ModPositioningNamingFamily, which matches the Short POSITION property on
   * PgDefTypeAttribute. Checks use a naming-identifying family.
   */
  @NotNull ModPositioningNamingFamily<? extends PgDefTypeAttribute> getAttributes();

  /**
   * Returns PgDefTypeCheck elements, each of which points back to this type through getParent and
   * getDefType.
   */
  @NotNull ModNamingIdentifyingFamily<? extends PgDefTypeCheck> getChecks_2();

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

  void setFaceless(boolean faceless);

  long getStateNumber();

  void setStateNumber(long stateNumber);

  /**
   * SubKind has a getter and a SUB_KIND descriptor but no setter here, while SubCategory has both.
   * Both are NotNull and are described by their own class objects instead of a PropertyConverter
   * constant.
   */
  @NotNull PgDataTypeSubKind getSubKind();

  @Nullable String getDefinition();

  void setDefinition(String definition);

  /**
   * Labels are read back as a NotNull List but written as String varargs. For example,
   * setLabels("a", "b") passes a two-element array, and setLabels() with no arguments passes an
   * empty one.
   */
  @NotNull List<String> getLabels();

  void setLabels(String... labels);

  @Nullable String getDefaultExpression();

  void setDefaultExpression(String defaultExpression);

  boolean isNotNull();

  void setNotNull(boolean notNull);

  /**
   * The base type is kept twice: as this long id under BASE_TYPE_ID, and as the nullable element
   * from getBaseType under BASE_TYPE_REF. Only the id has a setter.
   */
  long getBaseTypeId();

  void setBaseTypeId(long baseTypeId);

  @NotNull PgDataTypeSubCategory getSubCategory();

  void setSubCategory(PgDataTypeSubCategory subCategory);

  @Nullable PgDefType getBaseType();

  /**
   * The default schema is the parent schema, so a type without a parent reports no schema.
   */
  @Override
  default @Nullable PgSchema getSchema() {
    return getParent();
  }

  BasicMetaProperty<Long> BASE_TYPE_ID = BasicMetaProperty.create("BaseTypeId", PropertyConverter.T_LONG, PgDefType.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgDefType.class);
  BasicMetaProperty<String> DEFAULT_EXPRESSION = BasicMetaProperty.create("DefaultExpression", PropertyConverter.T_STRING, PgDefType.class);
  BasicMetaProperty<String> DEFINITION = BasicMetaProperty.create("Definition", PropertyConverter.T_STRING, PgDefType.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, PgDefType.class);
  BasicMetaProperty<List<String>> LABELS = BasicMetaProperty.create("Labels", List.class, PgDefType.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgDefType.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgDefType.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgDefType.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgDefType.class);
  BasicMetaProperty<Boolean> NOT_NULL = BasicMetaProperty.create("NotNull", PropertyConverter.T_BOOLEAN, PgDefType.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgDefType.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgDefType.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgDefType.class);
  BasicMetaProperty<PgDataTypeSubCategory> SUB_CATEGORY = BasicMetaProperty.create("SubCategory", PgDataTypeSubCategory.class, PgDefType.class);
  BasicMetaProperty<PgDataTypeSubKind> SUB_KIND = BasicMetaProperty.create("SubKind", PgDataTypeSubKind.class, PgDefType.class);
  /**
   * Both owner and target of this reference are PgDefType, so one type can point at another type
   * of the same kind as its base.
   */
  BasicMetaReference<PgDefType, PgDefType> BASE_TYPE_REF = BasicMetaReference.create("BaseType", PgDefType.class, PgDefType.class);
}
