/*
 * Declares the Greenplum foreign-server element, whose parent is a foreign data wrapper. It holds
 * naming flags, a comment, outdated and faceless flags, a varargs options setter and the user
 * mappings kept under it. BasicMetaProperty constants keyed by name, with GPlumForeignServer as
 * owner, let generic model code reach each property by descriptor. getForeignDataWrapper simply
 * forwards to getParent.
 */
package com.intellij.database.dialects.greenplum.model;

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
 * A foreign server of a Greenplum model.
 */
public interface GPlumForeignServer extends PgGPlumBaseForeignServer, PgGPlumBaseObjectWithOwner, BasicIdentifiedElement {
  @Nullable GPlumForeignDataWrapper getParent();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumUserMapping> getUserMappings();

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
   * Only the varargs form of the options setter is declared here, with no getOptions, although the
   * OPTIONS descriptor is typed as List<String>.
   */
  void setOptions(String... options);

  /** The element this one belongs to: its parent. */
  default @Nullable GPlumForeignDataWrapper getForeignDataWrapper() {
    // Returns exactly getParent(), so it is null whenever the server has no parent wrapper.
    return getParent();
  }

  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumForeignServer.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, GPlumForeignServer.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumForeignServer.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumForeignServer.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumForeignServer.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumForeignServer.class);
  /**
   * OBJECT_ID, NAME, STATE_NUMBER, TYPE and VERSION have descriptors here but no accessors
   * declared in this interface.
   */
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumForeignServer.class);
  /**
   * Passes raw List.class, so the String element type is known only from the constant's declared
   * generic type.
   */
  BasicMetaProperty<List<String>> OPTIONS = BasicMetaProperty.create("Options", List.class, GPlumForeignServer.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumForeignServer.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumForeignServer.class);
  BasicMetaProperty<String> TYPE = BasicMetaProperty.create("Type", PropertyConverter.T_STRING, GPlumForeignServer.class);
  BasicMetaProperty<String> VERSION = BasicMetaProperty.create("Version", PropertyConverter.T_STRING, GPlumForeignServer.class);
}
