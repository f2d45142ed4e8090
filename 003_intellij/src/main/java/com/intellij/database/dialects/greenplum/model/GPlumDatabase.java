/*
 * Describes a Greenplum database as a model element that sits under a GPlumRoot and owns named
 * families of schemas, extensions, access methods, foreign data wrappers and languages. It also
 * holds name flags, a comment, grants, relations, an introspection state number and an optional
 * tablespace. Each stored value has a getter and, where it can change, a setter. The constants at
 * the end describe the same values by name and value type, so generic model code can address them
 * without calling the typed accessors. The child families and the tablespace can only be read
 * through this interface.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDatabase;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectWithOwner;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgRelation;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.Grants;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A database of a Greenplum model.
 */
public interface GPlumDatabase extends PgGPlumBaseDatabase, PgGPlumBaseObjectWithOwner, BasicDatabase, BasicIdentifiedElement {
  /**
   * Declared nullable, so callers must handle a database that has no root.
   */
  @Nullable GPlumRoot getParent();

  /**
   * Every child family getter is NotNull, so a database with no schemas, extensions and so on
   * still returns a family object, which is then empty.
   */
  @NotNull ModNamingIdentifyingFamily<? extends GPlumSchema> getSchemas();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumExtension> getExtensions();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumAccessMethod> getAccessMethods();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumForeignDataWrapper> getForeignDataWrappers();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumLanguage> getLanguages();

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

  /**
   * Grants use PgObjectGrant, the grant type shared with the Postgres base model. The getter is
   * NotNull, while the setter's parameter carries no annotation.
   */
  @NotNull Grants<PgObjectGrant> getGrants();

  void setGrants(Grants<PgObjectGrant> grants);

  boolean isFaceless();

  void setFaceless(boolean faceless);

  /**
   * Stored as a long under INTROSPECTION_STATE_NUMBER. Child elements such as GPlumExtension keep
   * a similar value under the name StateNumber instead.
   */
  long getIntrospectionStateNumber();

  void setIntrospectionStateNumber(long introspectionStateNumber);

  boolean isCurrent();

  void setCurrent(boolean current);

  /**
   * Relations are a Set of PgRelation, so by the Set contract a relation equal to one already held
   * is not stored twice.
   */
  @NotNull Set<PgRelation> getRelations();

  void setRelations(Set<PgRelation> relations);

  /**
   * Only a getter is declared here. TABLESPACE_REF below describes this link as a reference to
   * GPlumTablespace rather than as a plain value property, and the result may be null.
   */
  @Nullable GPlumTablespace getTablespace();

  /**
   * Each descriptor pairs a property name with a converter or value class and names GPlumDatabase
   * as its owner. NAME, OBJECT_ID and SUBSTITUTED have no accessor declared in this interface.
   */
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumDatabase.class);
  BasicMetaProperty<Boolean> CURRENT = BasicMetaProperty.create("Current", PropertyConverter.T_BOOLEAN, GPlumDatabase.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, GPlumDatabase.class);
  BasicMetaProperty<Grants<PgObjectGrant>> GRANTS = BasicMetaProperty.create("Grants", Grants.class, GPlumDatabase.class);
  BasicMetaProperty<Long> INTROSPECTION_STATE_NUMBER = BasicMetaProperty.create("IntrospectionStateNumber", PropertyConverter.T_LONG, GPlumDatabase.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumDatabase.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumDatabase.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumDatabase.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumDatabase.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumDatabase.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumDatabase.class);
  /**
   * GRANTS and RELATIONS register the raw classes Grants.class and Set.class, so the descriptor
   * itself does not record their element types.
   */
  BasicMetaProperty<Set<PgRelation>> RELATIONS = BasicMetaProperty.create("Relations", Set.class, GPlumDatabase.class);
  BasicMetaProperty<Boolean> SUBSTITUTED = BasicMetaProperty.create("Substituted", PropertyConverter.T_BOOLEAN, GPlumDatabase.class);
  /**
   * A reference descriptor, unlike the value properties above; it links a GPlumDatabase to a
   * GPlumTablespace and matches getTablespace.
   */
  BasicMetaReference<GPlumDatabase, GPlumTablespace> TABLESPACE_REF = BasicMetaReference.create("Tablespace", GPlumTablespace.class, GPlumDatabase.class);
}
