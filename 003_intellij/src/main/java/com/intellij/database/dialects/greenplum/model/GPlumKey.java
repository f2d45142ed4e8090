/*
 * Declares a Greenplum key element on a local table. It holds naming and state flags, disabled,
 * deferrable, initially-deferred and primary flags, column names, and exclusion operators as ids
 * and names. The underlying index is given both by name and as an element. Descriptors keyed by
 * name, with GPlumKey as owner, expose the stored properties. UNDERLYING_INDEX_REF is a reference
 * descriptor to a BasicModIndex, next to the UNDERLYING_INDEX_NAME string property. getLocalTable
 * forwards to getParent.
 */
package com.intellij.database.dialects.greenplum.model;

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
 * A key of a Greenplum model.
 */
public interface GPlumKey extends BasicModKey, BasicColumniation, BasicIdentifiedElement {
  @Nullable GPlumLocalTable getParent();

  boolean isDisabled();

  void setDisabled(boolean disabled);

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
   * The underlying index is held by name here, while getUnderlyingIndex returns an element typed
   * only as BasicModIndex, with no setter declared.
   */
  @Nullable String getUnderlyingIndexName();

  void setUnderlyingIndexName(String underlyingIndexName);

  long getStateNumber();

  void setStateNumber(long stateNumber);

  @NotNull List<String> getColNames();

  void setColNames(List<String> colNames);

  /**
   * Varargs overload, for example setColNames("id", "tenant_id") stores a two-column list in that
   * order.
   */
  void setColNames(String... colNames);

  boolean isDeferrable();

  void setDeferrable(boolean deferrable);

  boolean isInitiallyDeferred();

  void setInitiallyDeferred(boolean initiallyDeferred);

  /**
   * The primary flag is a plain boolean under PRIMARY, and nothing in this interface ties it to
   * getUnderlyingIndex.
   */
  boolean isPrimary();

  void setPrimary(boolean primary);

  @NotNull List<Long> getExclusionOperatorIds();

  void setExclusionOperatorIds(List<Long> exclusionOperatorIds);

  void setExclusionOperatorIds(Long... exclusionOperatorIds);

  @NotNull List<String> getExclusionOperatorNames();

  void setExclusionOperatorNames(List<String> exclusionOperatorNames);

  void setExclusionOperatorNames(String... exclusionOperatorNames);

  /**
   * Typed as the generic BasicModIndex, not GPlumIndex, and may be null.
   */
  @Nullable BasicModIndex getUnderlyingIndex();

  /** The element this one belongs to: its parent. */
  default @Nullable GPlumLocalTable getLocalTable() {
    return getParent();
  }

  /**
   * Redeclared only to narrow the return type to GPlumSchema, with no default body, unlike
   * getLocalTable.
   */
  @Override
  @Nullable GPlumSchema getSchema();

  BasicMetaProperty<List<String>> COL_NAMES = BasicMetaProperty.create("ColNames", List.class, GPlumKey.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumKey.class);
  BasicMetaProperty<Boolean> DEFERRABLE = BasicMetaProperty.create("Deferrable", PropertyConverter.T_BOOLEAN, GPlumKey.class);
  BasicMetaProperty<List<Long>> EXCLUSION_OPERATOR_IDS = BasicMetaProperty.create("ExclusionOperatorIds", List.class, GPlumKey.class);
  BasicMetaProperty<List<String>> EXCLUSION_OPERATOR_NAMES = BasicMetaProperty.create("ExclusionOperatorNames", List.class, GPlumKey.class);
  BasicMetaProperty<Boolean> INITIALLY_DEFERRED = BasicMetaProperty.create("InitiallyDeferred", PropertyConverter.T_BOOLEAN, GPlumKey.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumKey.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumKey.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumKey.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumKey.class);
  /**
   * OBJECT_ID and NAME have descriptors but no accessor declared in this interface.
   */
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumKey.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumKey.class);
  BasicMetaProperty<Boolean> PRIMARY = BasicMetaProperty.create("Primary", PropertyConverter.T_BOOLEAN, GPlumKey.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumKey.class);
  BasicMetaProperty<String> UNDERLYING_INDEX_NAME = BasicMetaProperty.create("UnderlyingIndexName", PropertyConverter.T_STRING, GPlumKey.class);
  /**
   * Reference descriptor from GPlumKey to BasicModIndex, distinct from the UNDERLYING_INDEX_NAME
   * string property.
   */
  BasicMetaReference<GPlumKey, BasicModIndex> UNDERLYING_INDEX_REF = BasicMetaReference.create("UnderlyingIndex", BasicModIndex.class, GPlumKey.class);
}
