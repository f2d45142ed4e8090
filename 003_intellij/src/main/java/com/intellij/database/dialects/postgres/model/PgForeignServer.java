/*
 * Declares the model contract for a PostgreSQL foreign server. It sits under a foreign data
 * wrapper and owns a family of user mappings, with name flags, a comment, outdated and faceless
 * flags, and option values. The accessors read and write this element's state. The constants at
 * the end pair each stored property name with a converter and name this interface as its owner.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseForeignServer;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectWithOwner;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.util.Version;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A foreign server of a PostgreSQL model.
 */
public interface PgForeignServer extends PgGPlumBaseForeignServer, PgGPlumBaseObjectWithOwner, BasicIdentifiedElement {
  /**
   * Returns the owning foreign data wrapper, typed as such. The result is nullable, so callers
   * walking up the tree must check it before use.
   */
  @Nullable PgForeignDataWrapper getParent();

  /**
   * Annotated not-null, so callers can iterate the user mappings without a null check.
   */
  @NotNull ModNamingIdentifyingFamily<? extends PgUserMapping> getUserMappings();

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

  /**
   * Only the varargs form is declared here. A call with no arguments passes an empty array, not
   * null.
   */
  void setOptions(String... options);

  /** The element this one belongs to: its parent. */
  default @Nullable PgForeignDataWrapper getForeignDataWrapper() {
    return getParent();
  }

  /**
   * Interface fields are implicitly public static final. Each constant is therefore created once,
   * when the interface is initialized, and is shared by every implementation.
   */
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgForeignServer.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, PgForeignServer.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgForeignServer.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgForeignServer.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgForeignServer.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgForeignServer.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgForeignServer.class);
  /**
   * List.class carries no element type because of erasure. The String element type is stated only
   * by the field's generic declaration and is not checked by the class token.
   */
  BasicMetaProperty<List<String>> OPTIONS = BasicMetaProperty.create("Options", List.class, PgForeignServer.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgForeignServer.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgForeignServer.class);
  BasicMetaProperty<String> TYPE = BasicMetaProperty.create("Type", PropertyConverter.T_STRING, PgForeignServer.class);
  BasicMetaProperty<String> VERSION = BasicMetaProperty.create("Version", PropertyConverter.T_STRING, PgForeignServer.class);
}
