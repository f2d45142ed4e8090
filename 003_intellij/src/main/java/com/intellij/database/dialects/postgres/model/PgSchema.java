/*
 * Describes a PostgreSQL schema whose parent is a PgDatabase. It holds one naming family per kind
 * of child object, from sequences and tables through routines, aggregates, operators and operator
 * classes. Alongside naming flags, a comment and grants, it keeps introspection values: a version,
 * a timestamp, a state number and a current flag. Every value has a meta-property key built
 * against PgSchema.class, so model code can address it by key.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectWithOwner;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseSchema;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.Grants;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A schema of a PostgreSQL model.
 */
public interface PgSchema extends PgGPlumBaseSchema, PgGPlumBaseObjectWithOwner, BasicSchema, BasicIdentifiedElement {
  /**
   * Nullable parent; getDatabase below returns this same value.
   */
  @Nullable PgDatabase getParent();

  /**
   * Each child kind has its own family, typed with ? extends, so elements come back as at least
   * the named PostgreSQL type.
   */
  @NotNull ModNamingIdentifyingFamily<? extends PgSequence> getSequences();

  @NotNull ModNamingIdentifyingFamily<? extends PgDefType> getDefTypes();

  /**
   * Local tables and foreign tables are kept in separate families, as are views and materialized
   * views below.
   */
  @NotNull ModNamingIdentifyingFamily<? extends PgLocalTable> getTables();

  @NotNull ModNamingIdentifyingFamily<? extends PgForeignTable> getForeignTables();

  @NotNull ModNamingIdentifyingFamily<? extends PgView> getViews();

  @NotNull ModNamingIdentifyingFamily<? extends PgMatView> getMatViews();

  /**
   * Routines here are PgRoutine nodes, whose default getSchema returns their parent, which is this
   * schema.
   */
  @NotNull ModNamingIdentifyingFamily<? extends PgRoutine> getRoutines();

  @NotNull ModNamingIdentifyingFamily<? extends PgAggregate> getAggregates();

  @NotNull ModNamingIdentifyingFamily<? extends PgOperator> getOperators();

  @NotNull ModNamingIdentifyingFamily<? extends PgCollation> getCollations();

  @NotNull ModNamingIdentifyingFamily<? extends PgOperatorFamily> getOperatorFamilies();

  @NotNull ModNamingIdentifyingFamily<? extends PgOperatorClass> getOperatorClasses();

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
   * Grants come as a Grants container of PgObjectGrant, which the annotation promises is never
   * null.
   */
  @NotNull Grants<PgObjectGrant> getGrants();

  void setGrants(Grants<PgObjectGrant> grants);

  /**
   * The schema's own state number, kept apart from the introspection state number below, with each
   * under its own key.
   */
  long getStateNumber();

  void setStateNumber(long stateNumber);

  boolean isFaceless();

  void setFaceless(boolean faceless);

  int getIntrospectionVersion();

  void setIntrospectionVersion(int introspectionVersion);

  /**
   * The timestamp is a nullable Date, while the version and the state number are primitives and
   * can never be null.
   */
  @Nullable Date getIntrospectionTimestamp();

  void setIntrospectionTimestamp(Date introspectionTimestamp);

  long getIntrospectionStateNumber();

  void setIntrospectionStateNumber(long value);

  boolean isCurrent();

  void setCurrent(boolean value);

  @Override
  default @Nullable PgDatabase getDatabase() {
    return getParent();
  }

  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgSchema.class);
  BasicMetaProperty<Boolean> CURRENT = BasicMetaProperty.create("Current", PropertyConverter.T_BOOLEAN, PgSchema.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, PgSchema.class);
  /**
   * GRANTS and INTROSPECTION_TIMESTAMP pass class tokens directly, Grants.class and Date.class,
   * instead of PropertyConverter constants.
   */
  BasicMetaProperty<Grants<PgObjectGrant>> GRANTS = BasicMetaProperty.create("Grants", Grants.class, PgSchema.class);
  BasicMetaProperty<Long> INTROSPECTION_STATE_NUMBER = BasicMetaProperty.create("IntrospectionStateNumber", PropertyConverter.T_LONG, PgSchema.class);
  BasicMetaProperty<Date> INTROSPECTION_TIMESTAMP = BasicMetaProperty.create("IntrospectionTimestamp", Date.class, PgSchema.class);
  BasicMetaProperty<Integer> INTROSPECTION_VERSION = BasicMetaProperty.create("IntrospectionVersion", PropertyConverter.T_INT, PgSchema.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgSchema.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgSchema.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgSchema.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgSchema.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgSchema.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgSchema.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgSchema.class);
  BasicMetaProperty<Boolean> SUBSTITUTED = BasicMetaProperty.create("Substituted", PropertyConverter.T_BOOLEAN, PgSchema.class);
}
