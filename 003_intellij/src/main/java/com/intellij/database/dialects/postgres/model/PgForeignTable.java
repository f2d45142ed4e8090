/*
 * Declares the model contract for a PostgreSQL foreign table under a schema. It joins the generic
 * table, owner and identified-element contracts with foreign-table data: a server name, option
 * strings, ancestor and successor ids, and partitioning fields. Columns, checks, rules and
 * triggers come back with PostgreSQL element types. Indices, keys and foreign keys are typed only
 * by the basic model interfaces. getSchema defaults to the parent, and the constants at the end
 * register each stored property with its converter.
 */
package com.intellij.database.dialects.postgres.model;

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
 * A foreign table of a PostgreSQL model.
 */
public interface PgForeignTable extends PgTable, PgGPlumBaseObjectWithOwner, BasicModTable, BasicIdentifiedElement {
  /**
   * Redeclares the parent with the narrower PgSchema type; it may be null.
   */
  @Nullable PgSchema getParent();

  /**
   * Typed only as a plain ModFamily of the basic index interface. This is a weaker type than the
   * naming families that the other child getters return.
   */
  @NotNull ModFamily<? extends BasicModIndex> getIndices();

  @NotNull ModNamingFamily<? extends BasicModKey> getKeys();

  @NotNull ModNamingFamily<? extends BasicModForeignKey> getForeignKeys();

  @NotNull ModNamingIdentifyingFamily<? extends PgRule> getRules();

  /**
   * This is the only child family typed as positioning. Its elements are PgForeignTableColumn,
   * which declares a Position property.
   */
  @NotNull ModPositioningNamingFamily<? extends PgForeignTableColumn> getColumns();

  @NotNull ModNamingIdentifyingFamily<? extends PgCheck> getChecks();

  @NotNull ModNamingIdentifyingFamily<? extends PgTrigger> getTriggers();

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
   * Ancestor ids are an ordered List, so repeats and order are kept. Successor ids are a Set,
   * which keeps neither.
   */
  @NotNull List<Long> getAncestorIds();

  void setAncestorIds(List<Long> ancestorIds);

  /**
   * This overload and the List overload both match a bare null argument, so such a call fails to
   * compile unless the null is cast. A call with no arguments passes an empty array.
   */
  void setAncestorIds(Long... ancestorIds);

  @NotNull Set<Long> getSuccessorIds();

  void setSuccessorIds(Set<Long> successorIds);

  boolean isTemporary();

  void setTemporary(boolean temporary);

  boolean isFaceless();

  void setFaceless(boolean faceless);

  boolean isSystem();

  void setSystem(boolean system);

  /**
   * The value is a primitive long, so it has no null state.
   */
  long getStateNumber();

  void setStateNumber(long stateNumber);

  boolean isPartitioned();

  void setPartitioned(boolean partitioned);

  boolean isPartition();

  void setPartition(boolean partition);

  @Nullable String getPartitionKey();

  void setPartitionKey(String partitionKey);

  @Nullable String getPartitionExpression();

  void setPartitionExpression(String partitionExpression);

  /**
   * The server is kept as a nullable name string, not as a reference to a PgForeignServer object.
   */
  @Nullable String getServer();

  void setServer(String server);

  /**
   * Annotated not-null, so readers need no null check. The setters, by contrast, carry no
   * annotation.
   */
  @NotNull List<String> getOptions();

  void setOptions(List<String> options);

  void setOptions(String... options);

  /**
   * Implements the schema accessor by returning the parent. Any implementation that changes
   * getParent also changes what getSchema reports.
   */
  @Override
  default @Nullable PgSchema getSchema() {
    return getParent();
  }

  /**
   * List.class and Set.class are raw class tokens. The Long element type of the ancestor and
   * successor ids is stated only by each field's generic declaration.
   */
  BasicMetaProperty<List<Long>> ANCESTOR_IDS = BasicMetaProperty.create("AncestorIds", List.class, PgForeignTable.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgForeignTable.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, PgForeignTable.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgForeignTable.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgForeignTable.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgForeignTable.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgForeignTable.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgForeignTable.class);
  BasicMetaProperty<List<String>> OPTIONS = BasicMetaProperty.create("Options", List.class, PgForeignTable.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgForeignTable.class);
  /**
   * Partition, Partitioned, PartitionKey and PartitionExpression are four separate properties.
   * Nothing in this interface ties the two flags to the two strings.
   */
  BasicMetaProperty<Boolean> PARTITION = BasicMetaProperty.create("Partition", PropertyConverter.T_BOOLEAN, PgForeignTable.class);
  BasicMetaProperty<String> PARTITION_EXPRESSION = BasicMetaProperty.create("PartitionExpression", PropertyConverter.T_STRING, PgForeignTable.class);
  BasicMetaProperty<String> PARTITION_KEY = BasicMetaProperty.create("PartitionKey", PropertyConverter.T_STRING, PgForeignTable.class);
  BasicMetaProperty<Boolean> PARTITIONED = BasicMetaProperty.create("Partitioned", PropertyConverter.T_BOOLEAN, PgForeignTable.class);
  BasicMetaProperty<String> SERVER = BasicMetaProperty.create("Server", PropertyConverter.T_STRING, PgForeignTable.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgForeignTable.class);
  BasicMetaProperty<Set<Long>> SUCCESSOR_IDS = BasicMetaProperty.create("SuccessorIds", Set.class, PgForeignTable.class);
  BasicMetaProperty<Boolean> SYSTEM = BasicMetaProperty.create("System", PropertyConverter.T_BOOLEAN, PgForeignTable.class);
  BasicMetaProperty<Boolean> TEMPORARY = BasicMetaProperty.create("Temporary", PropertyConverter.T_BOOLEAN, PgForeignTable.class);
}
