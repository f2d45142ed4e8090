/*
 * Describes a check constraint on a Greenplum table: its predicate text, the names of the columns
 * it covers, its deferral flags, a disabled flag, and name and state properties. Meta property
 * constants name these values so they can be read or written by name. The table is the parent, and
 * the schema is declared with a narrowed type.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.basic.BasicColumniation;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A check of a Greenplum model.
 */
public interface GPlumCheck extends BasicModCheck, BasicColumniation, BasicIdentifiedElement {
  /**
   * The parent table may be null, and getTable then returns null as well.
   */
  @Nullable GPlumTable getParent();

  /**
   * No meta property constant for the disabled flag is declared in this interface.
   */
  boolean isDisabled();

  void setDisabled(boolean value);

  boolean isNameSurrogate();

  void setNameSurrogate(boolean isNameSurrogate);

  boolean isNameScripted();

  void setNameScripted(boolean isNameScripted);

  boolean isNameQuoted();

  void setNameQuoted(boolean isNameQuoted);

  @Nullable String getComment();

  void setComment(String comment);

  boolean isOutdated();

  void setOutdated(boolean state);

  long getStateNumber();

  void setStateNumber(long stateNumber);

  /**
   * Column names are declared not null, so a check that covers no column gives an empty list.
   */
  @NotNull List<String> getColNames();

  void setColNames(List<String> colNames);

  /**
   * Deferrable and initially deferred are separate flags, each set on its own.
   */
  boolean isDeferrable();

  void setDeferrable(boolean deferrable);

  boolean isInitiallyDeferred();

  void setInitiallyDeferred(boolean initiallyDeferred);

  /**
   * The predicate may be null.
   */
  @Nullable String getPredicate();

  void setPredicate(String predicate);

  /**
   * getSchema is redeclared only to narrow its return type to GPlumSchema.
   */
  @Override
  @Nullable GPlumSchema getSchema();

  /** The element this one belongs to: its parent. */
  default @Nullable GPlumTable getTable() {
    return getParent();
  }

  /**
   * List.class carries no element type, so this constant does not record that the elements are
   * strings.
   */
  BasicMetaProperty<List<String>> COL_NAMES = BasicMetaProperty.create("ColNames", List.class, GPlumCheck.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumCheck.class);
  BasicMetaProperty<Boolean> DEFERRABLE = BasicMetaProperty.create("Deferrable", PropertyConverter.T_BOOLEAN, GPlumCheck.class);
  BasicMetaProperty<Boolean> INITIALLY_DEFERRED = BasicMetaProperty.create("InitiallyDeferred", PropertyConverter.T_BOOLEAN, GPlumCheck.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumCheck.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumCheck.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumCheck.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumCheck.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumCheck.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumCheck.class);
  BasicMetaProperty<String> PREDICATE = BasicMetaProperty.create("Predicate", PropertyConverter.T_STRING, GPlumCheck.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumCheck.class);
}
