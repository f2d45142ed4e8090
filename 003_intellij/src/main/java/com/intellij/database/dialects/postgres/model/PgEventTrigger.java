/*
 * Describes a PostgreSQL event trigger that belongs directly to a database rather than to a
 * schema: its parent is a PgDatabase, and getDatabase defaults to that parent. It records an event
 * string, a set of tag strings and the numeric id of a routine. getCallRoutine returns the
 * PgRoutine element described by CALL_ROUTINE_REF. The shared naming, comment, outdated and
 * state-number properties follow the same pattern as the other model interfaces, each with a
 * static descriptor.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An event trigger of a PostgreSQL model.
 */
public interface PgEventTrigger extends BasicIdentifiedElement {
  @Nullable PgDatabase getParent();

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

  @Nullable String getEvent();

  void setEvent(String event);

  /**
   * Tags form a Set, so a duplicate tag is kept once. The getter is NotNull, and the TAGS
   * descriptor is built from the raw Set class.
   */
  @NotNull Set<String> getTags();

  void setTags(Set<String> tags);

  /**
   * The call routine has a long id property, CALL_ROUTINE_ID, with a getter and setter.
   * Separately, getCallRoutine is nullable, has no setter, and is described by the reference
   * CALL_ROUTINE_REF.
   */
  long getCallRoutineId();

  void setCallRoutineId(long callRoutineId);

  @Nullable PgRoutine getCallRoutine();

  /**
   * The default database lookup returns the parent, so a trigger without a parent reports no
   * database.
   */
  @Override
  default @Nullable PgDatabase getDatabase() {
    return getParent();
  }

  BasicMetaProperty<Long> CALL_ROUTINE_ID = BasicMetaProperty.create("CallRoutineId", PropertyConverter.T_LONG, PgEventTrigger.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgEventTrigger.class);
  BasicMetaProperty<String> EVENT = BasicMetaProperty.create("Event", PropertyConverter.T_STRING, PgEventTrigger.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgEventTrigger.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgEventTrigger.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgEventTrigger.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgEventTrigger.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgEventTrigger.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgEventTrigger.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgEventTrigger.class);
  BasicMetaProperty<Set<String>> TAGS = BasicMetaProperty.create("Tags", Set.class, PgEventTrigger.class);
  BasicMetaReference<PgEventTrigger, PgRoutine> CALL_ROUTINE_REF = BasicMetaReference.create("CallRoutine", PgRoutine.class, PgEventTrigger.class);
}
