/*
 * Models an extension held by a GPlumDatabase, with a version string, a list of available updates
 * and a schema. The schema is given both as plain stored values (a name and an id) and as a
 * reference read through getSchemaRef, which SCHEMA_REF_REF describes. getDatabase maps onto the
 * parent. The constants at the end describe each stored value by name and type for generic access.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.util.Version;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An extension of a Greenplum model.
 */
public interface GPlumExtension extends BasicIdentifiedElement {
  @Nullable GPlumDatabase getParent();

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
   * The version is a plain nullable string with its own setter.
   */
  @Nullable String getVersion();

  void setVersion(String version);

  /**
   * The schema name and schema id are independent stored properties, each with its own setter.
   * getSchemaRef has no setter, so this interface only reads the schema link.
   */
  @Nullable String getSchemaName();

  void setSchemaName(String schemaName);

  long getSchemaId();

  void setSchemaId(long schemaId);

  /**
   * NotNull on read. Two setters accept either a List or varargs; calling setAvailableUpdates()
   * with no arguments picks the varargs form and passes an empty array.
   */
  @NotNull List<String> getAvailableUpdates();

  void setAvailableUpdates(List<String> availableUpdates);

  void setAvailableUpdates(String... availableUpdates);

  @Nullable GPlumSchema getSchemaRef();

  /**
   * Returns the parent, so an extension with no parent also reports no database.
   */
  @Override
  default @Nullable GPlumDatabase getDatabase() {
    return getParent();
  }

  BasicMetaProperty<List<String>> AVAILABLE_UPDATES = BasicMetaProperty.create("AvailableUpdates", List.class, GPlumExtension.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumExtension.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumExtension.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumExtension.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumExtension.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumExtension.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumExtension.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumExtension.class);
  BasicMetaProperty<Long> SCHEMA_ID = BasicMetaProperty.create("SchemaId", PropertyConverter.T_LONG, GPlumExtension.class);
  BasicMetaProperty<String> SCHEMA_NAME = BasicMetaProperty.create("SchemaName", PropertyConverter.T_STRING, GPlumExtension.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumExtension.class);
  BasicMetaProperty<String> VERSION = BasicMetaProperty.create("Version", PropertyConverter.T_STRING, GPlumExtension.class);
  /**
   * Describes the link read by getSchemaRef. The constant ends in REF_REF because the property
   * itself is named SchemaRef and reference constants add _REF, as TABLESPACE_REF does for
   * Tablespace.
   */
  BasicMetaReference<GPlumExtension, GPlumSchema> SCHEMA_REF_REF = BasicMetaReference.create("SchemaRef", GPlumSchema.class, GPlumExtension.class);
}
