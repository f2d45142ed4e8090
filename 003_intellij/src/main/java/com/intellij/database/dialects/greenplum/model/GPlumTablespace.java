/*
 * Describes a Greenplum tablespace as a model element. It carries its parent root, naming flags,
 * owner, location and options. Each value is reached through the accessors, or by name through the
 * BasicMetaProperty constants at the end. Each constant pairs a property name with the converter
 * for its value type, so code that works with properties by name, rather than through the getters
 * and setters, goes through them. getRoot is a typed alias of getParent and is null exactly when
 * getParent is.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectWithOwner;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTablespace;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A tablespace of a Greenplum model.
 */
public interface GPlumTablespace extends PgGPlumBaseTablespace, PgGPlumBaseObjectWithOwner, BasicIdentifiedElement {
  /**
   * Null when the tablespace has no root above it; getRoot passes this result on unchanged.
   */
  @Nullable GPlumRoot getParent();

  boolean isNameSurrogate();

  void setNameSurrogate(boolean value);

  boolean isNameScripted();

  void setNameScripted(boolean value);

  boolean isNameQuoted();

  void setNameQuoted(boolean value);

  boolean isOutdated();

  void setOutdated(boolean value);

  boolean isFaceless();

  void setFaceless(boolean value);

  /**
   * Options are set as varargs here, while the OPTIONS constant declares them as a list of
   * strings.
   */
  void setOptions(String... vsource);

  /** The element this one belongs to: its parent. */
  default @Nullable GPlumRoot getRoot() {
    return getParent();
  }

  /**
   * Each constant binds a property name to a converter and to this interface; OPTIONS passes the
   * raw List class, so its element type comes only from the declared generic type.
   */
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumTablespace.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, GPlumTablespace.class);
  BasicMetaProperty<String> LOCATION = BasicMetaProperty.create("Location", PropertyConverter.T_STRING, GPlumTablespace.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumTablespace.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumTablespace.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumTablespace.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumTablespace.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumTablespace.class);
  BasicMetaProperty<List<String>> OPTIONS = BasicMetaProperty.create("Options", List.class, GPlumTablespace.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumTablespace.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumTablespace.class);
}
