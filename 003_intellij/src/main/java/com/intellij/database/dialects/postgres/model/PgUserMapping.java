/*
 * Describes a user mapping as a node of the database model: a nullable foreign-server parent, a
 * user name, a list of option strings and the name and state flags, each with a getter and a
 * setter. The static BasicMetaProperty constants at the end give each stored property a name, a
 * value type and this interface as its owner. getForeignServer is only a typed alias of getParent.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An user mapping of a PostgreSQL model.
 */
public interface PgUserMapping extends BasicIdentifiedElement {
  @Nullable PgForeignServer getParent();

  @Nullable String getComment();

  void setComment(String comment);

  boolean isNameSurrogate();

  void setNameSurrogate(boolean nameSurrogate);

  boolean isNameScripted();

  void setNameScripted(boolean nameScripted);

  boolean isNameQuoted();

  void setNameQuoted(boolean nameQuoted);

  boolean isOutdated();

  void setOutdated(boolean outdated);

  @Nullable String getUser();

  void setUser(String user);

  @NotNull List<String> getOptions();

  /**
   * Two overloads: a call with a null literal fits both List and String[] and will not compile,
   * while a call with no arguments picks the varargs form with an empty array.
   */
  void setOptions(List<String> options);

  void setOptions(String... options);

  /** The element this one belongs to: its parent. */
  default @Nullable PgForeignServer getForeignServer() {
    return getParent();
  }

  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgUserMapping.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgUserMapping.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgUserMapping.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgUserMapping.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgUserMapping.class);
  /**
   * Built from the raw List class, so the String element type is fixed only by the constant's
   * declared generic type.
   */
  BasicMetaProperty<List<String>> OPTIONS = BasicMetaProperty.create("Options", List.class, PgUserMapping.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgUserMapping.class);
  BasicMetaProperty<String> USER = BasicMetaProperty.create("User", PropertyConverter.T_STRING, PgUserMapping.class);
}
