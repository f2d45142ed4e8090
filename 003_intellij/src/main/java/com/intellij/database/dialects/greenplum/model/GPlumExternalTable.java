/*
 * Models an external table as a kind of GPlumTable in a GPlumSchema. Besides families of columns,
 * triggers, checks, keys, foreign keys, indices and rules, it stores where data is read from or
 * written to (locations, a command and an execution location) and how it is parsed (format, format
 * options, encoding). It also holds a reject limit and its type, distribution keys, a
 * random-distribution flag, and ancestor and successor id collections. Each stored value has a
 * getter, a setter where it can change, and a descriptor constant at the end; getSchema maps onto
 * the parent.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.greenplum.model.properties.GPlumExternalTableFormat;
import com.intellij.database.dialects.greenplum.model.properties.GPlumExternalTableRejectLimitType;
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
 * An external table of a Greenplum model.
 */
public interface GPlumExternalTable extends GPlumTable, PgGPlumBaseObjectWithOwner, BasicModTable, BasicIdentifiedElement {
  @Nullable GPlumSchema getParent();

  /**
   * Columns come in a positioning family of GPlumExternalTableColumn, so column order is kept.
   * Keys, foreign keys and indices are typed only through the basic model interfaces.
   */
  @NotNull ModPositioningNamingFamily<? extends GPlumExternalTableColumn> getColumns();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumTrigger> getTriggers();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumCheck> getChecks();

  @NotNull ModNamingFamily<? extends BasicModKey> getKeys();

  @NotNull ModNamingFamily<? extends BasicModForeignKey> getForeignKeys();

  /**
   * Indices come as a plain ModFamily; it is the only family on this type without naming.
   */
  @NotNull ModFamily<? extends BasicModIndex> getIndices();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumRule> getRules();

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
   * Options, locations, distribution keys and ancestor ids each have a List setter and a varargs
   * setter. An empty varargs call such as setOptions() passes an empty array.
   */
  @NotNull List<String> getOptions();

  void setOptions(List<String> options);

  void setOptions(String... options);

  /**
   * Ancestor ids form an ordered List of Long, while successor ids form a Set. Successors
   * therefore have no order and no duplicates, and they can be set only from a Set.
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

  void setStateNumber(long num);

  /**
   * Distribution keys are Integers kept in list order. isDistributedRandomly is a separate flag,
   * and nothing declared here ties the two together.
   */
  @NotNull List<Integer> getDistributionKeys();

  void setDistributionKeys(List<Integer> distributionKeys);

  void setDistributionKeys(Integer... distributionKeys);

  boolean isDistributedRandomly();

  void setDistributedRandomly(boolean distributedRandomly);

  boolean isWritable();

  void setWritable(boolean writable);

  /**
   * Locations, the command and the execution location are independent stored values. This
   * interface imposes no rule about which of them may be set together.
   */
  @NotNull List<String> getLocations();

  void setLocations(List<String> locations);

  void setLocations(String... locations);

  @Nullable String getCommand();

  void setCommand(String command);

  @Nullable String getExecLocation();

  void setExecLocation(String execLocation);

  /**
   * The format is NotNull on read, while format options and encoding may be null, so a table can
   * report a format with no options or encoding.
   */
  @NotNull GPlumExternalTableFormat getFormat();

  void setFormat(GPlumExternalTableFormat format);

  @Nullable String getFormatOptions();

  void setFormatOptions(String formatOptions);

  @Nullable String getEncoding();

  void setEncoding(String encoding);

  /**
   * The limit is a plain int with no range check declared here. It is read alongside a NotNull
   * GPlumExternalTableRejectLimitType that qualifies it.
   */
  int getRejectLimit();

  void setRejectLimit(int limit);

  @NotNull GPlumExternalTableRejectLimitType getRejectLimitType();

  void setRejectLimitType(GPlumExternalTableRejectLimitType type);

  /**
   * Returns the parent, so an external table with no parent also reports no schema.
   */
  @Override
  default @Nullable GPlumSchema getSchema() {
    return getParent();
  }

  /**
   * Descriptors are sorted by name and cover every accessor-backed value here, plus NAME and
   * OBJECT_ID. The collection properties register the raw List or Set class, so element types are
   * not recorded.
   */
  BasicMetaProperty<List<Long>> ANCESTOR_IDS = BasicMetaProperty.create("AncestorIds", List.class, GPlumExternalTable.class);
  BasicMetaProperty<String> COMMAND = BasicMetaProperty.create("Command", PropertyConverter.T_STRING, GPlumExternalTable.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumExternalTable.class);
  BasicMetaProperty<Boolean> DISTRIBUTED_RANDOMLY = BasicMetaProperty.create("DistributedRandomly", PropertyConverter.T_BOOLEAN, GPlumExternalTable.class);
  BasicMetaProperty<List<Integer>> DISTRIBUTION_KEYS = BasicMetaProperty.create("DistributionKeys", List.class, GPlumExternalTable.class);
  BasicMetaProperty<String> ENCODING = BasicMetaProperty.create("Encoding", PropertyConverter.T_STRING, GPlumExternalTable.class);
  BasicMetaProperty<String> EXEC_LOCATION = BasicMetaProperty.create("ExecLocation", PropertyConverter.T_STRING, GPlumExternalTable.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, GPlumExternalTable.class);
  BasicMetaProperty<GPlumExternalTableFormat> FORMAT = BasicMetaProperty.create("Format", GPlumExternalTableFormat.class, GPlumExternalTable.class);
  BasicMetaProperty<String> FORMAT_OPTIONS = BasicMetaProperty.create("FormatOptions", PropertyConverter.T_STRING, GPlumExternalTable.class);
  BasicMetaProperty<List<String>> LOCATIONS = BasicMetaProperty.create("Locations", List.class, GPlumExternalTable.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumExternalTable.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumExternalTable.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumExternalTable.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumExternalTable.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumExternalTable.class);
  BasicMetaProperty<List<String>> OPTIONS = BasicMetaProperty.create("Options", List.class, GPlumExternalTable.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumExternalTable.class);
  /**
   * Uses the int converter to match getRejectLimit, whereas STATE_NUMBER and OBJECT_ID use the
   * long converter.
   */
  BasicMetaProperty<Integer> REJECT_LIMIT = BasicMetaProperty.create("RejectLimit", PropertyConverter.T_INT, GPlumExternalTable.class);
  BasicMetaProperty<GPlumExternalTableRejectLimitType> REJECT_LIMIT_TYPE = BasicMetaProperty.create("RejectLimitType", GPlumExternalTableRejectLimitType.class, GPlumExternalTable.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumExternalTable.class);
  BasicMetaProperty<Set<Long>> SUCCESSOR_IDS = BasicMetaProperty.create("SuccessorIds", Set.class, GPlumExternalTable.class);
  BasicMetaProperty<Boolean> SYSTEM = BasicMetaProperty.create("System", PropertyConverter.T_BOOLEAN, GPlumExternalTable.class);
  BasicMetaProperty<Boolean> TEMPORARY = BasicMetaProperty.create("Temporary", PropertyConverter.T_BOOLEAN, GPlumExternalTable.class);
  BasicMetaProperty<Boolean> WRITABLE = BasicMetaProperty.create("Writable", PropertyConverter.T_BOOLEAN, GPlumExternalTable.class);
}
