/*
 * Declares the model contract for a PostgreSQL key owned by a local table. It covers ordered
 * column names and the primary, deferrable, initially deferred and disabled flags. Exclusion
 * operators are held as an id list and a name list. The underlying index is given both as a name
 * string and as a basic index object. The default getLocalTable returns the parent, while
 * implementations must supply getSchema. The constants at the end register the stored properties
 * and the UNDERLYING_INDEX_REF reference.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.basic.BasicColumniation;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A key of a PostgreSQL model.
 */
public interface PgKey extends BasicModKey, BasicColumniation, BasicIdentifiedElement {
  /**
   * Keys here belong only to PgLocalTable. PgForeignTable returns its keys typed as the basic key
   * interface instead.
   */
  @Nullable PgLocalTable getParent();

  boolean isDisabled();

  void setDisabled(boolean isDisabled);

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
   * The value is a primitive long, so it has no null state.
   */
  long getStateNumber();

  void setStateNumber(long stateNumber);

  /**
   * Annotated not-null and ordered. The List and varargs setters accept a bare null only when it
   * is cast.
   */
  @NotNull List<String> getColNames();

  void setColNames(List<String> colNames);

  void setColNames(String... colNames);

  boolean isDeferrable();

  void setDeferrable(boolean deferrable);

  boolean isInitiallyDeferred();

  void setInitiallyDeferred(boolean initiallyDeferred);

  boolean isPrimary();

  void setPrimary(boolean primary);

  /**
   * Operator ids and names are two separate lists with their own setters. Nothing in this
   * interface ties their lengths together.
   */
  @NotNull List<Long> getExclusionOperatorIds();

  void setExclusionOperatorIds(List<Long> exclusionOperatorIds);

  void setExclusionOperatorIds(Long... exclusionOperatorIds);

  @NotNull List<String> getExclusionOperatorNames();

  void setExclusionOperatorNames(List<String> exclusionOperatorNames);

  void setExclusionOperatorNames(String... exclusionOperatorNames);

  /**
   * The underlying index is known two ways: by a nullable name string, and through
   * getUnderlyingIndex. That getter is typed only as BasicModIndex, not narrowed to PgIndex.
   */
  @Nullable String getUnderlyingIndexName();

  void setUnderlyingIndexName(String underlyingIndexName);

  @Nullable BasicModIndex getUnderlyingIndex();

  /** The element this one belongs to: its parent. */
  default @Nullable PgLocalTable getLocalTable() {
    return getParent();
  }

  /**
   * Redeclared abstract with the PgSchema type and no default, so implementations must supply the
   * schema.
   */
  @Override
  @Nullable PgSchema getSchema();

  BasicMetaProperty<List<String>> COL_NAMES = BasicMetaProperty.create("ColNames", List.class, PgKey.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgKey.class);
  BasicMetaProperty<Boolean> DEFERRABLE = BasicMetaProperty.create("Deferrable", PropertyConverter.T_BOOLEAN, PgKey.class);
  BasicMetaProperty<List<Long>> EXCLUSION_OPERATOR_IDS = BasicMetaProperty.create("ExclusionOperatorIds", List.class, PgKey.class);
  BasicMetaProperty<List<String>> EXCLUSION_OPERATOR_NAMES = BasicMetaProperty.create("ExclusionOperatorNames", List.class, PgKey.class);
  BasicMetaProperty<Boolean> INITIALLY_DEFERRED = BasicMetaProperty.create("InitiallyDeferred", PropertyConverter.T_BOOLEAN, PgKey.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgKey.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgKey.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgKey.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgKey.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgKey.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgKey.class);
  BasicMetaProperty<Boolean> PRIMARY = BasicMetaProperty.create("Primary", PropertyConverter.T_BOOLEAN, PgKey.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgKey.class);
  BasicMetaProperty<String> UNDERLYING_INDEX_NAME = BasicMetaProperty.create("UnderlyingIndexName", PropertyConverter.T_STRING, PgKey.class);
  /**
   * The reference target is the basic index interface, matching the return type of
   * getUnderlyingIndex.
   */
  BasicMetaReference<PgKey, BasicModIndex> UNDERLYING_INDEX_REF = BasicMetaReference.create("UnderlyingIndex", BasicModIndex.class, PgKey.class);
}
