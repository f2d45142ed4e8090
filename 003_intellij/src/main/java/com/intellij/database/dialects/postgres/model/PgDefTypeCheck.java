/*
 * Describes a check attached to a PostgreSQL defined type: a BasicModCheck and identified element
 * whose parent is a PgDefType. It holds a predicate string together with naming flags, a comment,
 * an outdated flag and a state number. getDefType is a second name for getParent, while getSchema
 * is left abstract for implementations. The static descriptors include Name and ObjectId, for
 * which no accessor is declared here.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.Nullable;

/**
 * A data type check of a PostgreSQL model.
 */
public interface PgDefTypeCheck extends BasicModCheck, BasicIdentifiedElement {
  @Nullable PgDefType getParent();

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
   * The predicate is nullable, so a check element can exist without predicate text. It is stored
   * as a plain string under PREDICATE.
   */
  @Nullable String getPredicate();

  void setPredicate(String predicate);

  /** The element this one belongs to: its parent. */
  default @Nullable PgDefType getDefType() {
    // Returns the same value as getParent, so it is null whenever the check has no parent type.
    return getParent();
  }

  /**
   * Re-declared as abstract, so an implementation must derive the schema itself; there is no
   * default tie to getParent as in PgDefType.
   */
  @Override
  @Nullable PgSchema getSchema();

  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgDefTypeCheck.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgDefTypeCheck.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgDefTypeCheck.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgDefTypeCheck.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgDefTypeCheck.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgDefTypeCheck.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgDefTypeCheck.class);
  BasicMetaProperty<String> PREDICATE = BasicMetaProperty.create("Predicate", PropertyConverter.T_STRING, PgDefTypeCheck.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgDefTypeCheck.class);
}
