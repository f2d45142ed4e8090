/*
 * Describes a PostgreSQL foreign key owned by a local table. The referencing side is a list of
 * column names. The referenced side is given several ways at once: the table's long id, its schema
 * and table names, a key name, referenced column names, and referenced column positions as Short
 * values. It also carries deferrable and initially-deferred flags, on-delete and on-update cascade
 * rules, a disabled flag, and the shared naming, comment, outdated and state-number properties.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.basic.BasicColumniation;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A foreign key of a PostgreSQL model.
 */
public interface PgForeignKey extends BasicModForeignKey, BasicColumniation, BasicIdentifiedElement {
  /**
   * The parent is a PgLocalTable, and getLocalTable returns the same value. getSchema is not
   * derived from the parent by default but is left abstract.
   */
  @Nullable PgLocalTable getParent();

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

  /**
   * Local column names are a NotNull list. Their setter takes only a List, with no varargs
   * overload, unlike setRefColPositions.
   */
  @NotNull java.util.List<String> getColNames();

  void setColNames(List<String> colNames);

  /**
   * Deferrable and InitiallyDeferred are separate booleans with separate setters and descriptors.
   */
  boolean isDeferrable();

  void setDeferrable(boolean deferrable);

  boolean isInitiallyDeferred();

  void setInitiallyDeferred(boolean initiallyDeferred);

  /**
   * The referenced table is held by a long id here, with RefSchemaName and RefTableName as
   * separate nullable strings, each set independently.
   */
  long getRefTableId();

  void setRefTableId(long refTableId);

  /**
   * Referenced positions are Short values, like the POSITION of type attributes, and can be set
   * from a List or from Short varargs. For example, setRefColPositions((short) 1, (short) 2)
   * passes two positions. A bare null argument is ambiguous between the overloads.
   */
  @NotNull java.util.List<Short> getRefColPositions();

  void setRefColPositions(List<Short> refColPositions);

  void setRefColPositions(Short... refColPositions);

  @Nullable String getRefSchemaName();

  void setRefSchemaName(String refSchemaName);

  @Nullable String getRefTableName();

  void setRefTableName(String refTableName);

  @Nullable String getRefKeyName();

  void setRefKeyName(String refKeyName);

  /**
   * Referenced column names are kept beside RefColPositions; both are NotNull lists written by
   * separate setters.
   */
  @NotNull java.util.List<String> getRefColNames();

  void setRefColNames(List<String> refColNames);

  /**
   * Delete and update rules are NotNull CascadeRule values, stored under ON_DELETE and ON_UPDATE
   * with CascadeRule as the value class.
   */
  @NotNull CascadeRule getOnDelete();

  void setOnDelete(CascadeRule onDelete);

  @NotNull CascadeRule getOnUpdate();

  void setOnUpdate(CascadeRule onUpdate);

  /** The element this one belongs to: its parent. */
  default @Nullable PgLocalTable getLocalTable() {
    return getParent();
  }

  /**
   * Re-declared as abstract, so each implementation decides the schema rather than inheriting a
   * parent-based default.
   */
  @Override
  @Nullable PgSchema getSchema();

  /**
   * The list-valued descriptors are built from the raw java.util.List class, so their String or
   * Short element type is carried only by the declared generic type.
   */
  BasicMetaProperty<java.util.List<String>> COL_NAMES = BasicMetaProperty.create("ColNames", java.util.List.class, PgForeignKey.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgForeignKey.class);
  BasicMetaProperty<Boolean> DEFERRABLE = BasicMetaProperty.create("Deferrable", PropertyConverter.T_BOOLEAN, PgForeignKey.class);
  BasicMetaProperty<Boolean> INITIALLY_DEFERRED = BasicMetaProperty.create("InitiallyDeferred", PropertyConverter.T_BOOLEAN, PgForeignKey.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgForeignKey.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgForeignKey.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgForeignKey.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgForeignKey.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgForeignKey.class);
  BasicMetaProperty<CascadeRule> ON_DELETE = BasicMetaProperty.create("OnDelete", CascadeRule.class, PgForeignKey.class);
  BasicMetaProperty<CascadeRule> ON_UPDATE = BasicMetaProperty.create("OnUpdate", CascadeRule.class, PgForeignKey.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgForeignKey.class);
  BasicMetaProperty<java.util.List<String>> REF_COL_NAMES = BasicMetaProperty.create("RefColNames", java.util.List.class, PgForeignKey.class);
  BasicMetaProperty<java.util.List<Short>> REF_COL_POSITIONS = BasicMetaProperty.create("RefColPositions", java.util.List.class, PgForeignKey.class);
  BasicMetaProperty<String> REF_KEY_NAME = BasicMetaProperty.create("RefKeyName", PropertyConverter.T_STRING, PgForeignKey.class);
  BasicMetaProperty<String> REF_SCHEMA_NAME = BasicMetaProperty.create("RefSchemaName", PropertyConverter.T_STRING, PgForeignKey.class);
  BasicMetaProperty<Long> REF_TABLE_ID = BasicMetaProperty.create("RefTableId", PropertyConverter.T_LONG, PgForeignKey.class);
  BasicMetaProperty<String> REF_TABLE_NAME = BasicMetaProperty.create("RefTableName", PropertyConverter.T_STRING, PgForeignKey.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgForeignKey.class);
}
