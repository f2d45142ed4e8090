/*
 * Describes a PostgreSQL tablespace, which sits directly under the model root rather than under a
 * schema or database, so its parent is PgRoot. It carries naming flags, a faceless flag and a list
 * of options, each with a meta-property key built against PgTablespace.class.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectWithOwner;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTablespace;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tablespace of a PostgreSQL model.
 */
public interface PgTablespace extends PgGPlumBaseTablespace, PgGPlumBaseObjectWithOwner, BasicIdentifiedElement {
  /**
   * Nullable parent; getRoot below returns this same value.
   */
  @Nullable PgRoot getParent();

  boolean isNameSurrogate();

  void setNameSurrogate(boolean nameSurrogate);

  boolean isNameScripted();

  void setNameScripted(boolean nameScripted);

  boolean isNameQuoted();

  void setNameQuoted(boolean nameQuoted);

  boolean isOutdated();

  void setOutdated(boolean outdated);

  boolean isFaceless();

  void setFaceless(boolean faceless);

  /**
   * Options come back as a fully qualified java.util.List of strings; the setter takes only
   * varargs, so a list must be turned into an array before it is passed.
   */
  @NotNull java.util.List<String> getOptions();

  void setOptions(String... options);

  /** The element this one belongs to: its parent. */
  default @Nullable PgRoot getRoot() {
    return getParent();
  }

  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgTablespace.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, PgTablespace.class);
  BasicMetaProperty<String> LOCATION = BasicMetaProperty.create("Location", PropertyConverter.T_STRING, PgTablespace.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgTablespace.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgTablespace.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgTablespace.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgTablespace.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgTablespace.class);
  /**
   * The raw java.util.List.class token cannot carry an element type, so the String element type of
   * OPTIONS exists only in its declared generic type.
   */
  BasicMetaProperty<java.util.List<String>> OPTIONS = BasicMetaProperty.create("Options", java.util.List.class, PgTablespace.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgTablespace.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgTablespace.class);
}
