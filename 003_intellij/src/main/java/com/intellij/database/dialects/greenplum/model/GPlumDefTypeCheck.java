/*
 * Models a check attached to a GPlumDefType, holding a predicate string, a state number, a comment
 * and name flags. getDefType returns the parent. getSchema is narrowed to GPlumSchema without a
 * default body, and the constants at the end describe each stored value by name and type.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.Nullable;

/**
 * A data type check of a Greenplum model.
 */
public interface GPlumDefTypeCheck extends BasicModCheck, BasicIdentifiedElement {
  @Nullable GPlumDefType getParent();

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
   * The predicate is kept as raw text and may be null; nothing declared here parses or checks it.
   */
  @Nullable String getPredicate();

  void setPredicate(String predicate);

  /** The element this one belongs to: its parent. */
  default @Nullable GPlumDefType getDefType() {
    return getParent();
  }

  /**
   * Re-declared only to narrow the return type to GPlumSchema. It has no default, so
   * implementations of this interface supply it.
   */
  @Override
  @Nullable GPlumSchema getSchema();

  /**
   * NAME and OBJECT_ID are described here, although this interface declares no accessor for them.
   */
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumDefTypeCheck.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumDefTypeCheck.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumDefTypeCheck.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumDefTypeCheck.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumDefTypeCheck.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumDefTypeCheck.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumDefTypeCheck.class);
  BasicMetaProperty<String> PREDICATE = BasicMetaProperty.create("Predicate", PropertyConverter.T_STRING, GPlumDefTypeCheck.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumDefTypeCheck.class);
}
