/*
 * Describes a PostgreSQL check constraint on a table: a predicate, the names of the columns it
 * covers, deferral flags, naming flags, comment, outdated flag and state number, as getter and
 * setter pairs. The table is the parent and is returned by getTable, while the schema is left to
 * the implementation. Static descriptors, listed alphabetically, pair each property name with its
 * value class.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.basic.BasicColumniation;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A check of a PostgreSQL model.
 */
public interface PgCheck extends BasicModCheck, BasicColumniation, BasicIdentifiedElement {
  /**
   * Typed PgTable; getTable below returns it unchanged, so both are null together.
   */
  @Nullable PgTable getParent();

  /**
   * Disabled flag with its own setter; no descriptor for it appears in the list below.
   */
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

  long getStateNumber();

  void setStateNumber(long stateNumber);

  @NotNull List<String> getColNames();

  void setColNames(List<String> colNames);

  /**
   * Deferrable and InitiallyDeferred are two separate booleans with separate setters and
   * descriptors.
   */
  boolean isDeferrable();

  void setDeferrable(boolean deferrable);

  boolean isInitiallyDeferred();

  void setInitiallyDeferred(boolean initiallyDeferred);

  /**
   * The check condition as nullable text, not parsed here.
   */
  @Nullable String getPredicate();

  void setPredicate(String predicate);

  /**
   * Declared abstract, so the implementation decides how the schema is found.
   */
  @Override
  @Nullable PgSchema getSchema();

  /** The element this one belongs to: its parent. */
  default @Nullable PgTable getTable() {
    // Same object as getParent; null whenever the parent is.
    return getParent();
  }

  /**
   * COL_NAMES passes List.class as its value class, while the other descriptors use
   * PropertyConverter's T_ constants.
   */
  BasicMetaProperty<List<String>> COL_NAMES = BasicMetaProperty.create("ColNames", List.class, PgCheck.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgCheck.class);
  BasicMetaProperty<Boolean> DEFERRABLE = BasicMetaProperty.create("Deferrable", PropertyConverter.T_BOOLEAN, PgCheck.class);
  BasicMetaProperty<Boolean> INITIALLY_DEFERRED = BasicMetaProperty.create("InitiallyDeferred", PropertyConverter.T_BOOLEAN, PgCheck.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgCheck.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgCheck.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgCheck.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgCheck.class);
  /**
   * OBJECT_ID and NAME describe values whose accessors are not declared in this interface itself.
   */
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgCheck.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgCheck.class);
  BasicMetaProperty<String> PREDICATE = BasicMetaProperty.create("Predicate", PropertyConverter.T_STRING, PgCheck.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgCheck.class);
}
