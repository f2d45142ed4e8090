/*
 * Declares one schema of a Greenplum database model, the main container beneath a GPlumDatabase.
 * It holds thirteen named families of child objects, from sequences and tables to operator
 * classes. Alongside name flags, comment, grants, a faceless flag and a state number, it records
 * introspection bookkeeping (version, timestamp and state number) and a current flag. getDatabase
 * forwards to getParent, so it is null whenever the schema has no parent database. Static
 * descriptors name each stored attribute for generic access.
 */
package com.intellij.database.dialects.greenplum.model;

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
 * A schema of a Greenplum model.
 */
public interface GPlumSchema extends PgGPlumBaseSchema, PgGPlumBaseObjectWithOwner, BasicSchema, BasicIdentifiedElement {
  @Nullable GPlumDatabase getParent();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumSequence> getSequences();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumDefType> getDefTypes();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumLocalTable> getTables();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumExternalTable> getExternalTables();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumForeignTable> getForeignTables();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumView> getViews();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumMatView> getMatViews();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumRoutine> getRoutines();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumAggregate> getAggregates();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumOperator> getOperators();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumCollation> getCollations();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumOperatorFamily> getOperatorFamilies();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumOperatorClass> getOperatorClasses();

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

  @NotNull Grants<PgObjectGrant> getGrants();

  void setGrants(Grants<PgObjectGrant> grants);

  long getStateNumber();

  void setStateNumber(long stateNumber);

  boolean isFaceless();

  void setFaceless(boolean faceless);

  /**
   * The introspection data is three separate fields: an int version, a nullable Date timestamp and
   * a long state number. Only the timestamp can be null, because the other two are primitives.
   */
  int getIntrospectionVersion();

  void setIntrospectionVersion(int introspectionVersion);

  @Nullable Date getIntrospectionTimestamp();

  void setIntrospectionTimestamp(Date introspectionTimestamp);

  long getIntrospectionStateNumber();

  void setIntrospectionStateNumber(long introspectionStateNumber);

  boolean isCurrent();

  void setCurrent(boolean current);

  /**
   * Returns the parent directly, because a schema's parent is declared as GPlumDatabase. The
   * inherited getDatabase therefore yields that narrower type.
   */
  @Override
  default @Nullable GPlumDatabase getDatabase() {
    return getParent();
  }

  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumSchema.class);
  BasicMetaProperty<Boolean> CURRENT = BasicMetaProperty.create("Current", PropertyConverter.T_BOOLEAN, GPlumSchema.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, GPlumSchema.class);
  BasicMetaProperty<Grants<PgObjectGrant>> GRANTS = BasicMetaProperty.create("Grants", Grants.class, GPlumSchema.class);
  BasicMetaProperty<Long> INTROSPECTION_STATE_NUMBER = BasicMetaProperty.create("IntrospectionStateNumber", PropertyConverter.T_LONG, GPlumSchema.class);
  /**
   * The timestamp descriptor uses the Date.class token. Primitive-backed fields such as
   * INTROSPECTION_VERSION and INTROSPECTION_STATE_NUMBER use PropertyConverter constants instead.
   */
  BasicMetaProperty<Date> INTROSPECTION_TIMESTAMP = BasicMetaProperty.create("IntrospectionTimestamp", Date.class, GPlumSchema.class);
  BasicMetaProperty<Integer> INTROSPECTION_VERSION = BasicMetaProperty.create("IntrospectionVersion", PropertyConverter.T_INT, GPlumSchema.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumSchema.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumSchema.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumSchema.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumSchema.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumSchema.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumSchema.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumSchema.class);
  /**
   * SUBSTITUTED has no accessor declared in this interface. Like the other descriptors, it is a
   * Boolean property keyed by name and owned by GPlumSchema.
   */
  BasicMetaProperty<Boolean> SUBSTITUTED = BasicMetaProperty.create("Substituted", PropertyConverter.T_BOOLEAN, GPlumSchema.class);
}
