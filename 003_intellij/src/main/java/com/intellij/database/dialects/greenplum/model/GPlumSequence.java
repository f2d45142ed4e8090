/*
 * Declares one sequence of a Greenplum schema. It covers cache size, a cycled flag, data type,
 * sequence identity, an owned-by-column flag, a default expression, a not-null flag, comment, name
 * flags, a faceless flag and a state number. Static descriptors name the stored attributes.
 * getSchema forwards to getParent, because a sequence's parent is declared as GPlumSchema.
 */
package com.intellij.database.dialects.greenplum.model;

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
 * A sequence of a Greenplum model.
 */
public interface GPlumSequence extends PgGPlumBaseSequence, PgGPlumBaseObjectWithOwner, BasicIdentifiedElement {
  @Nullable GPlumSchema getParent();

  boolean isNotNull();

  void setNotNull(boolean notNull);

  @Nullable String getDefaultExpression();

  void setDefaultExpression(String defaultExpression);

  /**
   * Cache size is a long and CACHE_SIZE uses T_LONG, so values beyond the int range fit. The
   * getter and setCacheSize must keep the same type.
   */
  long getCacheSize();

  boolean isOwnedByColumn();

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

  @NotNull SequenceIdentity getSequenceIdentity();

  void setSequenceIdentity(SequenceIdentity sequenceIdentity);

  boolean isCycled();

  void setCycled(boolean cycled);

  void setCacheSize(long cacheSize);

  void setDataType(DataType dataType);

  void setOwnedByColumn(boolean ownedByColumn);

  /**
   * Returns the parent directly, so a sequence reports the schema it sits under, or null when it
   * has no parent.
   */
  @Override
  default @Nullable GPlumSchema getSchema() {
    return getParent();
  }

  BasicMetaProperty<Long> CACHE_SIZE = BasicMetaProperty.create("CacheSize", PropertyConverter.T_LONG, GPlumSequence.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumSequence.class);
  BasicMetaProperty<Boolean> CYCLED = BasicMetaProperty.create("Cycled", PropertyConverter.T_BOOLEAN, GPlumSequence.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, GPlumSequence.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumSequence.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumSequence.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumSequence.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumSequence.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumSequence.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumSequence.class);
  /**
   * Mirrors isOwnedByColumn and setOwnedByColumn. As with every descriptor here, the name drops
   * the is/get/set prefix, giving "OwnedByColumn".
   */
  BasicMetaProperty<Boolean> OWNED_BY_COLUMN = BasicMetaProperty.create("OwnedByColumn", PropertyConverter.T_BOOLEAN, GPlumSequence.class);
  BasicMetaProperty<SequenceIdentity> SEQUENCE_IDENTITY = BasicMetaProperty.create("SequenceIdentity", SequenceIdentity.class, GPlumSequence.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumSequence.class);
}
