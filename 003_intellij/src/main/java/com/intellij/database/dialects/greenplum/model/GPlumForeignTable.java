/*
 * Declares the Greenplum foreign-table element. It exposes child families for indices, keys,
 * foreign keys, checks, columns, rules and triggers, along with naming and state flags. It also
 * holds the foreign server name and options, ancestor and successor ids, and distribution
 * settings. The parent is a schema, and the getSchema default resolves to that same parent, so the
 * two always agree. Every stored property has a BasicMetaProperty descriptor keyed by the same
 * name, with GPlumForeignTable as owner, so generic model code can read and write it without
 * calling the typed methods.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectWithOwner;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.basic.BasicModTable;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A foreign table of a Greenplum model.
 */
public interface GPlumForeignTable extends GPlumTable, PgGPlumBaseObjectWithOwner, BasicModTable, BasicIdentifiedElement {
  @Nullable GPlumSchema getParent();

  /**
   * Indices, keys and foreign keys are typed only by the generic BasicMod interfaces, while
   * checks, columns, rules and triggers use Greenplum-specific element types.
   */
  @NotNull ModFamily<? extends BasicModIndex> getIndices();

  @NotNull ModNamingFamily<? extends BasicModKey> getKeys();

  @NotNull ModNamingFamily<? extends BasicModForeignKey> getForeignKeys();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumCheck> getChecks();

  /**
   * Columns come in a positioning family whose elements are GPlumForeignTableColumn, the column
   * type declared for foreign tables.
   */
  @NotNull ModPositioningNamingFamily<? extends GPlumForeignTableColumn> getColumns();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumRule> getRules();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumTrigger> getTriggers();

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
   * The server is held as a nullable name string under SERVER, not as a reference to a
   * GPlumForeignServer element.
   */
  @Nullable String getServer();

  void setServer(String server);

  @NotNull List<String> getOptions();

  void setOptions(List<String> options);

  void setOptions(String... options);

  /**
   * Ancestors are an ordered List, while successors (getSuccessorIds) are a Set. Ancestor order is
   * therefore kept, and duplicate successor ids collapse into one.
   */
  @NotNull List<Long> getAncestorIds();

  void setAncestorIds(List<Long> ancestorIds);

  void setAncestorIds(Long... ancestorIds);

  @NotNull Set<Long> getSuccessorIds();

  void setSuccessorIds(Set<Long> successorIds);

  boolean isTemporary();

  void setTemporary(boolean temporary);

  boolean isFaceless();

  void setFaceless(boolean faceless);

  boolean isSystem();

  void setSystem(boolean system);

  long getStateNumber();

  void setStateNumber(long stateNumber);

  /**
   * Distribution keys are Integer values. DistributedRandomly is a separate boolean stored under
   * its own property.
   */
  @NotNull List<Integer> getDistributionKeys();

  void setDistributionKeys(List<Integer> distributionKeys);

  /**
   * Varargs overload for literal lists, for example setDistributionKeys(1, 3) stores the list [1,
   * 3].
   */
  void setDistributionKeys(Integer... distributionKeys);

  boolean isDistributedRandomly();

  void setDistributedRandomly(boolean distributedRandomly);

  /**
   * Overrides with a default body that returns getParent(), because the parent here is already a
   * GPlumSchema; a null parent gives a null schema.
   */
  @Override
  default @Nullable GPlumSchema getSchema() {
    return getParent();
  }

  /**
   * List- and Set-typed descriptors pass raw List.class or Set.class, so element types exist only
   * in the constants' generic declarations.
   */
  BasicMetaProperty<List<Long>> ANCESTOR_IDS = BasicMetaProperty.create("AncestorIds", List.class, GPlumForeignTable.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumForeignTable.class);
  BasicMetaProperty<Boolean> DISTRIBUTED_RANDOMLY = BasicMetaProperty.create("DistributedRandomly", PropertyConverter.T_BOOLEAN, GPlumForeignTable.class);
  BasicMetaProperty<List<Integer>> DISTRIBUTION_KEYS = BasicMetaProperty.create("DistributionKeys", List.class, GPlumForeignTable.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, GPlumForeignTable.class);
  /**
   * NAME and OBJECT_ID are descriptors without accessors declared in this interface.
   */
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumForeignTable.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumForeignTable.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumForeignTable.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumForeignTable.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumForeignTable.class);
  BasicMetaProperty<List<String>> OPTIONS = BasicMetaProperty.create("Options", List.class, GPlumForeignTable.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumForeignTable.class);
  BasicMetaProperty<String> SERVER = BasicMetaProperty.create("Server", PropertyConverter.T_STRING, GPlumForeignTable.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumForeignTable.class);
  BasicMetaProperty<Set<Long>> SUCCESSOR_IDS = BasicMetaProperty.create("SuccessorIds", Set.class, GPlumForeignTable.class);
  BasicMetaProperty<Boolean> SYSTEM = BasicMetaProperty.create("System", PropertyConverter.T_BOOLEAN, GPlumForeignTable.class);
  BasicMetaProperty<Boolean> TEMPORARY = BasicMetaProperty.create("Temporary", PropertyConverter.T_BOOLEAN, GPlumForeignTable.class);
}
