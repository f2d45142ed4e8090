/*
 * Describes a collation of the Greenplum model as an owned schema object. It holds collate and
 * ctype strings, a faceless flag, and name and state properties. Meta property constants name each
 * value so it can be read or written by name, and the schema is reached through the parent.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectWithOwner;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.Nullable;

/**
 * A collation of a Greenplum model.
 */
public interface GPlumCollation extends PgGPlumBaseObjectWithOwner, BasicIdentifiedElement {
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
   * The faceless flag has its own constant, FACELESS, among those below.
   */
  boolean isFaceless();

  void setFaceless(boolean faceless);

  /**
   * Collate and ctype are separate nullable strings, set on their own.
   */
  @Nullable String getCollate();

  void setCollate(String collate);

  @Nullable String getCType();

  void setCType(String cType);

  /**
   * The parent may be null, and getSchema then returns null as well.
   */
  @Nullable GPlumSchema getParent();

  @Override
  default @Nullable GPlumSchema getSchema() {
    return getParent();
  }

  /**
   * The constants appear in order of property name, which puts CType ahead of Collate.
   */
  BasicMetaProperty<String> C_TYPE = BasicMetaProperty.create("CType", PropertyConverter.T_STRING, GPlumCollation.class);
  BasicMetaProperty<String> COLLATE = BasicMetaProperty.create("Collate", PropertyConverter.T_STRING, GPlumCollation.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumCollation.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, GPlumCollation.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumCollation.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumCollation.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumCollation.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumCollation.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumCollation.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumCollation.class);
  /**
   * StateNumber pairs with getStateNumber and is held as a long.
   */
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumCollation.class);
}
