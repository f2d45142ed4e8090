/*
 * Declares a rule attached to a GPlumLikeStoredTable, built on the trigger contract. It has a set
 * of triggering events, an optional turn, a fire mode, a condition, a disabled flag and a list of
 * column names. Like routines, it also carries source metadata: text length, an error list, an
 * invalid flag and a state number. getLikeStoredTable forwards to getParent, while getSchema stays
 * abstract with a GPlumSchema return type.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgFireMode;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicColumniation;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModTrigger;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A rule of a Greenplum model.
 */
public interface GPlumRule extends BasicModTrigger, BasicColumniation, BasicIdentifiedElement {
  @Nullable GPlumLikeStoredTable getParent();

  boolean isObfuscated();

  void setObfuscated(boolean obfuscated);

  boolean isWithDebugInfo();

  void setWithDebugInfo(boolean withDebugInfo);

  boolean isDisabled();

  void setDisabled(boolean value);

  @NotNull List<String> getColNames();

  void setColNames(List<String> colNames);

  @Nullable String getCondition();

  void setCondition(String condition);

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

  int getSourceTextLength();

  void setSourceTextLength(int sourceTextLength);

  @NotNull List<SourceError> getErrors();

  void setErrors(List<SourceError> errors);

  boolean isInvalid();

  void setInvalid(boolean invalid);

  long getStateNumber();

  void setStateNumber(long stateNumber);

  @Nullable TrigTurn getTurn();

  void setTurn(TrigTurn turn);

  @NotNull Set<TrigEvent> getEvents();

  void setEvents(Set<TrigEvent> events);

  @NotNull PgFireMode getFireMode();

  void setFireMode(PgFireMode fireMode);

  /** The element this one belongs to: its parent. */
  default @Nullable GPlumLikeStoredTable getLikeStoredTable() {
    return getParent();
  }

  /**
   * Declared without a body, because the rule's parent is a table-like object rather than a
   * schema. Each implementation must locate the schema itself.
   */
  @Override
  @Nullable GPlumSchema getSchema();

  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumRule.class);
  BasicMetaProperty<List<SourceError>> ERRORS = BasicMetaProperty.create("Errors", List.class, GPlumRule.class);
  /**
   * Set.class and the List.class used by ERRORS are raw tokens. The TrigEvent and SourceError
   * element types appear only in the fields' generic declarations.
   */
  BasicMetaProperty<Set<TrigEvent>> EVENTS = BasicMetaProperty.create("Events", Set.class, GPlumRule.class);
  BasicMetaProperty<PgFireMode> FIRE_MODE = BasicMetaProperty.create("FireMode", PgFireMode.class, GPlumRule.class);
  BasicMetaProperty<Boolean> INVALID = BasicMetaProperty.create("Invalid", PropertyConverter.T_BOOLEAN, GPlumRule.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumRule.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumRule.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumRule.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumRule.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumRule.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumRule.class);
  BasicMetaProperty<Integer> SOURCE_TEXT_LENGTH = BasicMetaProperty.create("SourceTextLength", PropertyConverter.T_INT, GPlumRule.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumRule.class);
  BasicMetaProperty<TrigTurn> TURN = BasicMetaProperty.create("Turn", TrigTurn.class, GPlumRule.class);
}
