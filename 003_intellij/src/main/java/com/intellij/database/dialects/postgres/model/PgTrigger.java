/*
 * Describes a PostgreSQL trigger on a table-like object, with PgLikeStoredTable as its parent.
 * Through BasicModTrigger it has a turn, a set of events and a fire mode. The routine it calls is
 * held two ways: as a long id under CALL_ROUTINE_ID, and as a reference resolved to a PgRoutine
 * through getCallRoutine and CALL_ROUTINE_REF. The arguments passed to that routine are held as a
 * string list. Deferral flags, a constraint flag, two condition texts and column indices complete
 * the values, each with a meta-property key built against PgTrigger.class.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgFireMode;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicColumniation;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModTrigger;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A trigger of a PostgreSQL model.
 */
public interface PgTrigger extends BasicModTrigger, BasicColumniation, BasicIdentifiedElement {
  /**
   * Nullable parent. getLikeStoredTable returns the same value, while getSchema stays abstract
   * because the parent is a table and not a schema.
   */
  @Nullable PgLikeStoredTable getParent();

  boolean isDisabled();

  void setDisabled(boolean disabled);

  @NotNull List<String> getColNames();

  void setColNames(List<String> colNames);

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

  @Nullable TrigTurn getTurn();

  void setTurn(TrigTurn turn);

  /**
   * Events are a Set, so one event cannot appear twice; EVENTS uses the raw Set.class token,
   * leaving TrigEvent only in its declared type.
   */
  @NotNull Set<TrigEvent> getEvents();

  void setEvents(Set<TrigEvent> events);

  @NotNull PgFireMode getFireMode();

  void setFireMode(PgFireMode fireMode);

  /**
   * The call routine id is a primitive long, so it is never null; it is kept apart from
   * getCallRoutine, which returns a nullable resolved PgRoutine.
   */
  long getCallRoutineId();

  void setCallRoutineId(long callRoutineId);

  @NotNull List<String> getCallArgs();

  void setCallArgs(List<String> callArgs);

  /**
   * Two overloads accept the call arguments either as a List or as varargs, so callers with an
   * array need not build a list.
   */
  void setCallArgs(String... callArgs);

  /**
   * One of two separate nullable condition texts, Condition here and WhenCondition below, each
   * under its own key.
   */
  @Nullable String getCondition();

  void setCondition(String condition);

  boolean isDeferrable();

  void setDeferrable(boolean deferrable);

  /**
   * Deferrable and initially-deferred are independent booleans here; nothing in this interface
   * ties the second to the first.
   */
  boolean isInitiallyDeferred();

  void setInitiallyDeferred(boolean initiallyDeferred);

  /**
   * Column indices are Long values and can be set from a List or through varargs. COLUMN_INDICES
   * uses the raw List.class token, so the Long element type exists only in its declared generic
   * type.
   */
  @NotNull List<Long> getColumnIndices();

  void setColumnIndices(List<Long> columnIndices);

  void setColumnIndices(Long... columnIndices);

  @Nullable String getWhenCondition();

  void setWhenCondition(String whenCondition);

  boolean isConstraint();

  void setConstraint(boolean constraint);

  /**
   * The nullable result of following CALL_ROUTINE_REF; callers must handle null regardless of what
   * getCallRoutineId returns.
   */
  @Nullable PgRoutine getCallRoutine();

  /** The element this one belongs to: its parent. */
  default @Nullable PgLikeStoredTable getLikeStoredTable() {
    return getParent();
  }

  @Override
  @Nullable PgSchema getSchema();

  BasicMetaProperty<List<String>> CALL_ARGS = BasicMetaProperty.create("CallArgs", List.class, PgTrigger.class);
  BasicMetaProperty<Long> CALL_ROUTINE_ID = BasicMetaProperty.create("CallRoutineId", PropertyConverter.T_LONG, PgTrigger.class);
  BasicMetaProperty<List<Long>> COLUMN_INDICES = BasicMetaProperty.create("ColumnIndices", List.class, PgTrigger.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgTrigger.class);
  BasicMetaProperty<String> CONDITION = BasicMetaProperty.create("Condition", PropertyConverter.T_STRING, PgTrigger.class);
  BasicMetaProperty<Boolean> CONSTRAINT = BasicMetaProperty.create("Constraint", PropertyConverter.T_BOOLEAN, PgTrigger.class);
  BasicMetaProperty<Boolean> DEFERRABLE = BasicMetaProperty.create("Deferrable", PropertyConverter.T_BOOLEAN, PgTrigger.class);
  BasicMetaProperty<Set<TrigEvent>> EVENTS = BasicMetaProperty.create("Events", Set.class, PgTrigger.class);
  BasicMetaProperty<PgFireMode> FIRE_MODE = BasicMetaProperty.create("FireMode", PgFireMode.class, PgTrigger.class);
  BasicMetaProperty<Boolean> INITIALLY_DEFERRED = BasicMetaProperty.create("InitiallyDeferred", PropertyConverter.T_BOOLEAN, PgTrigger.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgTrigger.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgTrigger.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgTrigger.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgTrigger.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgTrigger.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgTrigger.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgTrigger.class);
  BasicMetaProperty<TrigTurn> TURN = BasicMetaProperty.create("Turn", TrigTurn.class, PgTrigger.class);
  BasicMetaProperty<String> WHEN_CONDITION = BasicMetaProperty.create("WhenCondition", PropertyConverter.T_STRING, PgTrigger.class);
  /**
   * A reference key typed by both the owning PgTrigger and the target PgRoutine, the type that
   * getCallRoutine returns.
   */
  BasicMetaReference<PgTrigger, PgRoutine> CALL_ROUTINE_REF = BasicMetaReference.create("CallRoutine", PgRoutine.class, PgTrigger.class);
}
