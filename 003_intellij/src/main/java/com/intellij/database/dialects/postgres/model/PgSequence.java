/*
 * Describes a PostgreSQL sequence whose parent is a schema. It has read-write values for identity
 * settings, cycling, cache size, data type, a not-null flag, a default expression and whether a
 * column owns it. Each value has a meta-property key built against PgSequence.class, and getSchema
 * resolves to the parent.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectWithOwner;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseSequence;
import com.intellij.database.model.DataType;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A sequence of a PostgreSQL model.
 */
public interface PgSequence extends PgGPlumBaseSequence, PgGPlumBaseObjectWithOwner, BasicIdentifiedElement {
  /**
   * Nullable parent; getSchema below returns this same value.
   */
  @Nullable PgSchema getParent();

  boolean isNotNull();

  void setNotNull(boolean notNull);

  /**
   * Nullable default expression text, keyed by no constant in this interface apart from the
   * accessors.
   */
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

  boolean isFaceless();

  void setFaceless(boolean value);

  long getStateNumber();

  void setStateNumber(long value);

  /**
   * The getter promises a non-null SequenceIdentity, so readers need no null check; the
   * SEQUENCE_IDENTITY key uses its class token.
   */
  @NotNull SequenceIdentity getSequenceIdentity();

  void setSequenceIdentity(SequenceIdentity value);

  boolean isCycled();

  void setCycled(boolean value);

  /**
   * Cache size is a long, matching the T_LONG converter of CACHE_SIZE.
   */
  long getCacheSize();

  void setCacheSize(long value);

  void setDataType(DataType value);

  boolean isOwnedByColumn();

  void setOwnedByColumn(boolean value);

  @Override
  default @Nullable PgSchema getSchema() {
    return getParent();
  }

  /**
   * Keys are declared in alphabetical order of their name strings, each owned by PgSequence.class.
   */
  BasicMetaProperty<Long> CACHE_SIZE = BasicMetaProperty.create("CacheSize", PropertyConverter.T_LONG, PgSequence.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgSequence.class);
  BasicMetaProperty<Boolean> CYCLED = BasicMetaProperty.create("Cycled", PropertyConverter.T_BOOLEAN, PgSequence.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, PgSequence.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgSequence.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgSequence.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgSequence.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgSequence.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgSequence.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgSequence.class);
  BasicMetaProperty<Boolean> OWNED_BY_COLUMN = BasicMetaProperty.create("OwnedByColumn", PropertyConverter.T_BOOLEAN, PgSequence.class);
  BasicMetaProperty<SequenceIdentity> SEQUENCE_IDENTITY = BasicMetaProperty.create("SequenceIdentity", SequenceIdentity.class, PgSequence.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgSequence.class);
}
