/*
 * Describes a Greenplum table as the model sees it: its column, index, key, foreign key, check,
 * rule, trigger and partition families, plus flat values such as comment, options, tablespace,
 * distribution settings and the partition tree. Flat values come as getter and setter pairs, and
 * the constants at the end name the stored properties with their value types. The tablespace is
 * kept as a numeric id beside a nullable object getter and a reference constant. getSchema is
 * answered from getParent, so for a local table the schema and the parent are the same element.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.greenplum.model.properties.GPlumPartitionTree;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectWithOwner;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTable;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModTable;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A local table of a Greenplum model.
 */
public interface GPlumLocalTable extends GPlumTable, PgGPlumBaseTable, PgGPlumBaseObjectWithOwner, BasicModTable, BasicIdentifiedElement {
  /**
   * The owning schema, or null when there is none; getSchema below returns this same value.
   */
  @Nullable GPlumSchema getParent();

  /**
   * Columns use a positioning naming family, while the index, key, foreign key, check, rule,
   * trigger and partition families below use naming identifying families.
   */
  @NotNull ModPositioningNamingFamily<? extends GPlumLocalTableColumn> getColumns();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumIndex> getIndices();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumKey> getKeys();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumForeignKey> getForeignKeys();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumCheck> getChecks();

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

  boolean isWithOids();

  void setWithOids(boolean withOids);

  /**
   * getTablespace is nullable and TABLESPACE_REF describes it as a link to a GPlumTablespace,
   * while the tablespace id below is a plain long set on its own through setTablespaceId.
   */
  @Nullable GPlumTablespace getTablespace();

  long getTablespaceId();

  void setTablespaceId(long tablespaceId);

  @NotNull List<String> getOptions();

  /**
   * setOptions has a list form and a varargs form: setOptions("a") picks the varargs one,
   * setOptions(List.of("a")) the list one, and a bare null fits both, so it does not compile
   * without a cast.
   */
  void setOptions(List<String> options);

  void setOptions(String... options);

  /**
   * Ancestor ids have the same list and varargs pair of setters; ANCESTOR_IDS declares them as a
   * List of Long, so order and duplicates are kept.
   */
  void setAncestorIds(List<Long> ancestors);

  void setAncestorIds(Long... ancestors);

  /**
   * Successors are a Set, so a duplicate id collapses into one entry, unlike the ancestor list
   * above.
   */
  void setSuccessorIds(Set<Long> successors);

  boolean isTemporary();

  void setTemporary(boolean temporary);

  boolean isFaceless();

  void setFaceless(boolean faceless);

  boolean isSystem();

  void setSystem(boolean system);

  long getStateNumber();

  void setStateNumber(long stateNumber);

  /**
   * Distribution keys are plain integers, not column objects, and isDistributedRandomly is a
   * separate flag with its own setter, so each is set independently of the other.
   */
  @NotNull List<Integer> getDistributionKeys();

  void setDistributionKeys(List<Integer> keys);

  void setDistributionKeys(Integer... keys);

  boolean isDistributedRandomly();

  void setDistributedRandomly(boolean distributedRandomly);

  /**
   * Nullable: a table with no partition tree returns null here, while getPartitions below is
   * declared non-null and returns a family even when it holds no partitions.
   */
  @Nullable GPlumPartitionTree getPartitionsTree();

  void setPartitionsTree(GPlumPartitionTree partitionTree);

  @NotNull ModNamingIdentifyingFamily<? extends GPlumPartition> getPartitions();

  /**
   * Delegates to getParent, so a null parent gives a null schema.
   */
  @Override
  default @Nullable GPlumSchema getSchema() {
    return getParent();
  }

  /**
   * List.class carries no element type, so the Long element type exists only in the declared
   * generic type of this constant, not in the class token passed in.
   */
  BasicMetaProperty<List<Long>> ANCESTOR_IDS = BasicMetaProperty.create("AncestorIds", List.class, GPlumLocalTable.class);
  /**
   * Interface fields are implicitly public static final, so these descriptors are shared by all
   * implementations; each pairs a property name with a converter such as T_STRING, or with a value
   * class where no converter is used.
   */
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumLocalTable.class);
  BasicMetaProperty<Boolean> DISTRIBUTED_RANDOMLY = BasicMetaProperty.create("DistributedRandomly", PropertyConverter.T_BOOLEAN, GPlumLocalTable.class);
  BasicMetaProperty<List<Integer>> DISTRIBUTION_KEYS = BasicMetaProperty.create("DistributionKeys", List.class, GPlumLocalTable.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, GPlumLocalTable.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumLocalTable.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumLocalTable.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumLocalTable.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumLocalTable.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumLocalTable.class);
  BasicMetaProperty<List<String>> OPTIONS = BasicMetaProperty.create("Options", List.class, GPlumLocalTable.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumLocalTable.class);
  BasicMetaProperty<GPlumPartitionTree> PARTITIONS_TREE = BasicMetaProperty.create("PartitionsTree", GPlumPartitionTree.class, GPlumLocalTable.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumLocalTable.class);
  BasicMetaProperty<Set<Long>> SUCCESSOR_IDS = BasicMetaProperty.create("SuccessorIds", Set.class, GPlumLocalTable.class);
  BasicMetaProperty<Boolean> SYSTEM = BasicMetaProperty.create("System", PropertyConverter.T_BOOLEAN, GPlumLocalTable.class);
  BasicMetaProperty<Long> TABLESPACE_ID = BasicMetaProperty.create("TablespaceId", PropertyConverter.T_LONG, GPlumLocalTable.class);
  BasicMetaProperty<Boolean> TEMPORARY = BasicMetaProperty.create("Temporary", PropertyConverter.T_BOOLEAN, GPlumLocalTable.class);
  BasicMetaProperty<Boolean> WITH_OIDS = BasicMetaProperty.create("WithOids", PropertyConverter.T_BOOLEAN, GPlumLocalTable.class);
  /**
   * Unlike the value properties above, the tablespace is described as a reference from a local
   * table to a GPlumTablespace, alongside TABLESPACE_ID, which holds the raw long id.
   */
  BasicMetaReference<GPlumLocalTable, GPlumTablespace> TABLESPACE_REF = BasicMetaReference.create("Tablespace", GPlumTablespace.class, GPlumLocalTable.class);
}
