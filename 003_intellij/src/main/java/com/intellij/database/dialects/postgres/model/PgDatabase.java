/*
 * Describes a PostgreSQL database node of the model, which hangs under a PgRoot. It owns families
 * of schemas, foreign data wrappers, extensions, languages, event triggers and access methods,
 * each returned as a non-null ModNamingIdentifyingFamily of the matching type. Beside those child
 * families it carries naming, current and outdated flags, a comment, grants, a set of relations,
 * an introspection state number and a tablespace. Static descriptors name each stored property
 * with its converter or value class, and the tablespace is described by a BasicMetaReference from
 * database to PgTablespace.
 */
package com.intellij.database.dialects.postgres.model;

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
 * A database of a PostgreSQL model.
 */
public interface PgDatabase extends PgGPlumBaseDatabase, PgGPlumBaseObjectWithOwner, BasicDatabase, BasicIdentifiedElement {
  /**
   * The parent root is nullable, while every child family below is NotNull, so the families can be
   * iterated without a null check.
   */
  @Nullable PgRoot getParent();

  boolean isCurrent();

  void setCurrent(boolean current);

  @NotNull ModNamingIdentifyingFamily<? extends PgSchema> getSchemas();

  @NotNull ModNamingIdentifyingFamily<? extends PgForeignDataWrapper> getForeignDataWrappers();

  @NotNull ModNamingIdentifyingFamily<? extends PgExtension> getExtensions();

  @NotNull ModNamingIdentifyingFamily<? extends PgLanguage> getLanguages();

  @NotNull ModNamingIdentifyingFamily<? extends PgEventTrigger> getEventTriggers();

  @NotNull ModNamingIdentifyingFamily<? extends PgAccessMethod> getAccessMethods();

  boolean isNameSurrogate();

  void setNameSurrogate(boolean surrogate);

  boolean isNameScripted();

  void setNameScripted(boolean scripted);

  boolean isNameQuoted();

  void setNameQuoted(boolean quoted);

  boolean isOutdated();

  void setOutdated(boolean outdated);

  @Nullable String getComment();

  void setComment(String comment);

  /**
   * Grants are typed with PgObjectGrant, but the GRANTS descriptor is created from the raw Grants
   * class, so that element type is carried only by the declared generic type. The getter is
   * NotNull; the setter parameter carries no annotation.
   */
  @NotNull Grants<PgObjectGrant> getGrants();

  void setGrants(Grants<PgObjectGrant> grants);

  boolean isFaceless();

  void setFaceless(boolean faceless);

  /**
   * Most other objects shown here expose getStateNumber, but the database keeps an
   * IntrospectionStateNumber under its own long descriptor.
   */
  long getIntrospectionStateNumber();

  void setIntrospectionStateNumber(long state);

  /**
   * Relations form a Set, so a relation added twice is kept once. Like GRANTS, the RELATIONS
   * descriptor is built from the raw Set class.
   */
  @NotNull Set<PgRelation> getRelations();

  void setRelations(Set<PgRelation> relations);

  /**
   * The tablespace has only a getter here. It is described by TABLESPACE_REF, a BasicMetaReference
   * from PgDatabase to PgTablespace, rather than by a BasicMetaProperty.
   */
  @Nullable PgTablespace getTablespace();

  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgDatabase.class);
  BasicMetaProperty<Boolean> CURRENT = BasicMetaProperty.create("Current", PropertyConverter.T_BOOLEAN, PgDatabase.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, PgDatabase.class);
  BasicMetaProperty<Grants<PgObjectGrant>> GRANTS = BasicMetaProperty.create("Grants", Grants.class, PgDatabase.class);
  BasicMetaProperty<Long> INTROSPECTION_STATE_NUMBER = BasicMetaProperty.create("IntrospectionStateNumber", PropertyConverter.T_LONG, PgDatabase.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgDatabase.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgDatabase.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgDatabase.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgDatabase.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgDatabase.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgDatabase.class);
  BasicMetaProperty<Set<PgRelation>> RELATIONS = BasicMetaProperty.create("Relations", Set.class, PgDatabase.class);
  /**
   * Substituted is a boolean descriptor for which no accessor is declared in this interface.
   */
  BasicMetaProperty<Boolean> SUBSTITUTED = BasicMetaProperty.create("Substituted", PropertyConverter.T_BOOLEAN, PgDatabase.class);
  BasicMetaReference<PgDatabase, PgTablespace> TABLESPACE_REF = BasicMetaReference.create("Tablespace", PgTablespace.class, PgDatabase.class);
}
