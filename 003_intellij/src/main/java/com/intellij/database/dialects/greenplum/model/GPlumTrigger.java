/*
 * Describes a Greenplum trigger as a model element. It records when the trigger fires (turn and
 * events), how it fires (fire mode, condition, column names, disabled flag), and which routine it
 * calls with which arguments. The called routine is held twice: as a plain id in CallRoutineId,
 * and as a link to a GPlumRoutine element through CALL_ROUTINE_REF, which getCallRoutine returns.
 * getLikeStoredTable returns getParent unchanged. The constants at the end name each stored
 * property for access by name.
 */
package com.intellij.database.dialects.greenplum.model;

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
 * A trigger of a Greenplum model.
 */
public interface GPlumTrigger extends BasicModTrigger, BasicColumniation, BasicIdentifiedElement {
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

  /**
   * Null when no turn is set; TURN stores it with TrigTurn as its value type.
   */
  @Nullable TrigTurn getTurn();

  void setTurn(TrigTurn turn);

  /**
   * Declared non-null, unlike the turn; EVENTS keeps the events as a Set of TrigEvent.
   */
  @NotNull Set<TrigEvent> getEvents();

  void setEvents(Set<TrigEvent> events);

  @NotNull PgFireMode getFireMode();

  void setFireMode(PgFireMode fireMode);

  /**
   * Plain id of the called routine, stored as a long under CALL_ROUTINE_ID; getCallRoutine below
   * gives the element itself and may be null.
   */
  long getCallRoutineId();

  void setCallRoutineId(long callRoutineId);

  @NotNull List<String> getCallArgs();

  /**
   * Arguments can be set as a list or as varargs; CALL_ARGS declares them as a list of strings,
   * and the getter is declared non-null.
   */
  void setCallArgs(List<String> callArgs);

  void setCallArgs(String... callArgs);

  @Nullable GPlumRoutine getCallRoutine();

  @NotNull GPlumLikeStoredTable getParent();

  boolean isDisabled();

  void setDisabled(boolean disabled);

  @NotNull List<String> getColNames();

  void setColNames(List<String> colNames);

  @Nullable String getCondition();

  void setCondition(String condition);

  boolean isNameSurrogate();

  /** The element this one belongs to: its parent. */
  default @Nullable GPlumLikeStoredTable getLikeStoredTable() {
    return getParent();
  }

  /**
   * Narrows the inherited schema getter to a Greenplum schema, still nullable and with no default
   * body here.
   */
  @Override
  @Nullable GPlumSchema getSchema();

  BasicMetaProperty<List<String>> CALL_ARGS = BasicMetaProperty.create("CallArgs", List.class, GPlumTrigger.class);
  BasicMetaProperty<Long> CALL_ROUTINE_ID = BasicMetaProperty.create("CallRoutineId", PropertyConverter.T_LONG, GPlumTrigger.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumTrigger.class);
  BasicMetaProperty<Set<TrigEvent>> EVENTS = BasicMetaProperty.create("Events", Set.class, GPlumTrigger.class);
  BasicMetaProperty<PgFireMode> FIRE_MODE = BasicMetaProperty.create("FireMode", PgFireMode.class, GPlumTrigger.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumTrigger.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumTrigger.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumTrigger.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumTrigger.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumTrigger.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumTrigger.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumTrigger.class);
  BasicMetaProperty<TrigTurn> TURN = BasicMetaProperty.create("Turn", TrigTurn.class, GPlumTrigger.class);
  /**
   * Unlike the properties above, this constant links the trigger to another model element, the
   * called routine, rather than holding a plain value.
   */
  BasicMetaReference<GPlumTrigger, GPlumRoutine> CALL_ROUTINE_REF = BasicMetaReference.create("CallRoutine", GPlumRoutine.class, GPlumTrigger.class);
}
