/*
 * Declares the model view of a PostgreSQL collation that sits under a schema. It offers typed
 * getters and setters for its naming flags, comment, outdated and faceless flags, state number,
 * and the collate and ctype strings. It also holds a set of static meta-property descriptors, each
 * pairing a property name string with a converter and this interface as owner. getSchema is
 * answered from getParent by default, so a collation without a parent reports no schema.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectWithOwner;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.Nullable;

/**
 * A collation of a PostgreSQL model.
 */
public interface PgCollation extends PgGPlumBaseObjectWithOwner, BasicIdentifiedElement {
  /**
   * Nullable: a collation can exist without a schema parent, and the default getSchema below
   * passes that null straight through.
   */
  @Nullable PgSchema getParent();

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

  boolean isFaceless();

  void setFaceless(boolean faceless);

  /**
   * Collate and CType are held as two independent nullable strings, each with its own setter and
   * its own T_STRING descriptor.
   */
  @Nullable String getCollate();

  void setCollate(String collate);

  @Nullable String getCType();

  void setCType(String cType);

  /**
   * The default schema lookup delegates to getParent, so unless an implementation overrides it,
   * parent and schema are the same object.
   */
  @Override
  default @Nullable PgSchema getSchema() {
    return getParent();
  }

  /**
   * Each descriptor ties a property name to a converter constant (T_STRING, T_BOOLEAN or T_LONG)
   * that matches the accessor type, with PgCollation as owner. Name and ObjectId have descriptors
   * here but no accessor is declared in this interface.
   */
  BasicMetaProperty<String> C_TYPE = BasicMetaProperty.create("CType", PropertyConverter.T_STRING, PgCollation.class);
  BasicMetaProperty<String> COLLATE = BasicMetaProperty.create("Collate", PropertyConverter.T_STRING, PgCollation.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgCollation.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, PgCollation.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgCollation.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgCollation.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgCollation.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgCollation.class);
  /**
   * ObjectId and StateNumber both use T_LONG, matching the long returned by getStateNumber.
   */
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgCollation.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgCollation.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgCollation.class);
}
