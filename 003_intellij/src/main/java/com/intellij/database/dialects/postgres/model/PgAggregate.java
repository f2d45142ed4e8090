/*
 * Describes a PostgreSQL aggregate as an owned, overloadable, identified schema child whose
 * arguments sit in a positioned, named family. Nine support functions or operators are each kept
 * as a triple: a name, a numeric id and a read-only reference. The references are typed PgRoutine,
 * except the sort operator's, which is PgOperator. A Moving group repeats the transition, final,
 * final-extra, initial-value, state-type and state-size settings for a second state. The schema
 * comes from the parent, and static descriptors, listed alphabetically, name each stored property
 * and reference.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgres.model.properties.PgRoutineConcurrencyKind;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectWithOwner;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAggregateKind;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An aggregate of a PostgreSQL model.
 */
public interface PgAggregate extends PgGPlumBaseObjectWithOwner, BasicOverloadable, BasicIdentifiedElement {
  /**
   * Typed PgSchema; getSchema below simply returns it, so an aggregate with no parent reports no
   * schema.
   */
  @Nullable PgSchema getParent();

  @NotNull ModPositioningNamingFamily<? extends PgAggregateArgument> getArguments();

  boolean isInvalid();

  void setInvalid(boolean invalid);

  boolean isObfuscated();

  void setObfuscated(boolean obfuscated);

  boolean isWithDebugInfo();

  void setWithDebugInfo(boolean withDebugInfo);

  @NotNull List<SourceError> getErrors();

  void setErrors(List<SourceError> errors);

  @NotNull DasRoutine.Kind getRoutineKind();

  void setRoutineKind(DasRoutine.Kind routineKind);

  boolean isDeterministic();

  void setDeterministic(boolean deterministic);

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

  boolean isFaceless();

  void setFaceless(boolean faceless);

  int getSourceTextLength();

  void setSourceTextLength(int sourceTextLength);

  long getStateNumber();

  void setStateNumber(long stateNumber);

  /**
   * Transition function as text. Its id follows and TransitionRef comes further down; the name and
   * id have separate setters, and nothing here ties them together.
   */
  @Nullable String getTransition();

  void setTransition(String transition);

  long getTransitionId();

  void setTransitionId(long transitionId);

  /**
   * Final function, kept the same way as the transition: name, id, then FinalRef below.
   */
  @Nullable String getFinal();

  void setFinal(String finnal);

  long getFinalId();

  void setFinalId(long finalId);

  @NotNull DataType getTransitionDataType();

  void setTransitionDataType(DataType transitionDataType);

  /**
   * Initial value held as a plain nullable string, not parsed into the state's DataType.
   */
  @Nullable String getInitialValue();

  void setInitialValue(String initialValue);

  /**
   * The sort operator is the only triple whose reference is a PgOperator rather than a PgRoutine.
   * Here its id accessors come before its name accessors.
   */
  long getSortOperatorId();

  void setSortOperatorId(long sortOperatorId);

  @Nullable String getSortOperator();

  void setSortOperator(String sortOperator);

  @NotNull PgAggregateKind getAggregateKind();

  void setAggregateKind(PgAggregateKind aggregateKind);

  int getDirectArgs();

  void setDirectArgs(int directArgs);

  /**
   * State size is a long, like the ids; MovingStateSize below is its counterpart for the moving
   * state.
   */
  long getStateSize();

  void setStateSize(long stateSize);

  /**
   * Flag for the final function; isMovingFinalExtra is its moving counterpart, and each has its
   * own descriptor.
   */
  boolean isFinalExtra();

  void setFinalExtra(boolean finalExtra);

  /**
   * Start of the Moving group, which mirrors transition, final, final extra, initial value, state
   * type and state size. InverseTransition also belongs to this group and has no plain
   * counterpart.
   */
  @Nullable String getMovingTransition();

  void setMovingTransition(String movingTransition);

  long getMovingTransitionId();

  void setMovingTransitionId(long movingTransitionId);

  @Nullable String getInverseTransition();

  void setInverseTransition(String inverseTransition);

  long getInverseTransitionId();

  void setInverseTransitionId(long inverseTransitionId);

  @NotNull DataType getMovingStateType();

  void setMovingStateType(DataType movingStateType);

  long getMovingStateSize();

  void setMovingStateSize(long movingStateSize);

  @Nullable String getMovingFinal();

  void setMovingFinal(String movingFinal);

  long getMovingFinalId();

  void setMovingFinalId(long movingFinalId);

  boolean isMovingFinalExtra();

  void setMovingFinalExtra(boolean movingFinalExtra);

  @Nullable String getMovingInitialValue();

  void setMovingInitialValue(String movingInitialValue);

  /**
   * Combine, serialization and deserialization follow the same name, id and Ref pattern as the
   * transition.
   */
  @Nullable String getCombine();

  void setCombine(String combine);

  long getCombineId();

  void setCombineId(long combineId);

  @Nullable String getSerialization();

  void setSerialization(String serialization);

  long getSerializationId();

  void setSerializationId(long serializationId);

  @Nullable String getDeserialization();

  void setDeserialization(String deserialization);

  long getDeserializationId();

  void setDeserializationId(long deserializationId);

  @NotNull PgRoutineConcurrencyKind getConcurrencyKind();

  void setConcurrencyKind(PgRoutineConcurrencyKind concurrencyKind);

  /**
   * The Ref getters declare no setters and are nullable. Each is described below by a
   * BasicMetaReference constant, not a BasicMetaProperty.
   */
  @Nullable PgRoutine getTransitionRef();

  @Nullable PgRoutine getFinalRef();

  @Nullable PgOperator getSortOperatorRef();

  @Nullable PgRoutine getMovingTransitionRef();

  @Nullable PgRoutine getInverseTransitionRef();

  @Nullable PgRoutine getMovingFinalRef();

  @Nullable PgRoutine getCombineRef();

  @Nullable PgRoutine getSerializationRef();

  @Nullable PgRoutine getDeserializationRef();

  @Override
  default @Nullable PgSchema getSchema() {
    // Schema is the parent itself; unlike PgAggregateArgument and PgCheck, this interface derives
    // it instead of leaving it abstract.
    return getParent();
  }

  /**
   * Descriptors are in alphabetical order. Each ties a property name to its value class and to
   * PgAggregate, the owner class passed last.
   */
  BasicMetaProperty<PgAggregateKind> AGGREGATE_KIND = BasicMetaProperty.create("AggregateKind", PgAggregateKind.class, PgAggregate.class);
  BasicMetaProperty<String> COMBINE = BasicMetaProperty.create("Combine", PropertyConverter.T_STRING, PgAggregate.class);
  BasicMetaProperty<Long> COMBINE_ID = BasicMetaProperty.create("CombineId", PropertyConverter.T_LONG, PgAggregate.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgAggregate.class);
  BasicMetaProperty<PgRoutineConcurrencyKind> CONCURRENCY_KIND = BasicMetaProperty.create("ConcurrencyKind", PgRoutineConcurrencyKind.class, PgAggregate.class);
  BasicMetaProperty<String> DESERIALIZATION = BasicMetaProperty.create("Deserialization", PropertyConverter.T_STRING, PgAggregate.class);
  BasicMetaProperty<Long> DESERIALIZATION_ID = BasicMetaProperty.create("DeserializationId", PropertyConverter.T_LONG, PgAggregate.class);
  BasicMetaProperty<Integer> DIRECT_ARGS = BasicMetaProperty.create("DirectArgs", PropertyConverter.T_INT, PgAggregate.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, PgAggregate.class);
  BasicMetaProperty<String> FINAL = BasicMetaProperty.create("Final", PropertyConverter.T_STRING, PgAggregate.class);
  BasicMetaProperty<Boolean> FINAL_EXTRA = BasicMetaProperty.create("FinalExtra", PropertyConverter.T_BOOLEAN, PgAggregate.class);
  BasicMetaProperty<Long> FINAL_ID = BasicMetaProperty.create("FinalId", PropertyConverter.T_LONG, PgAggregate.class);
  BasicMetaProperty<String> INITIAL_VALUE = BasicMetaProperty.create("InitialValue", PropertyConverter.T_STRING, PgAggregate.class);
  BasicMetaProperty<String> INVERSE_TRANSITION = BasicMetaProperty.create("InverseTransition", PropertyConverter.T_STRING, PgAggregate.class);
  BasicMetaProperty<Long> INVERSE_TRANSITION_ID = BasicMetaProperty.create("InverseTransitionId", PropertyConverter.T_LONG, PgAggregate.class);
  BasicMetaProperty<String> MOVING_FINAL = BasicMetaProperty.create("MovingFinal", PropertyConverter.T_STRING, PgAggregate.class);
  BasicMetaProperty<Boolean> MOVING_FINAL_EXTRA = BasicMetaProperty.create("MovingFinalExtra", PropertyConverter.T_BOOLEAN, PgAggregate.class);
  BasicMetaProperty<Long> MOVING_FINAL_ID = BasicMetaProperty.create("MovingFinalId", PropertyConverter.T_LONG, PgAggregate.class);
  BasicMetaProperty<String> MOVING_INITIAL_VALUE = BasicMetaProperty.create("MovingInitialValue", PropertyConverter.T_STRING, PgAggregate.class);
  BasicMetaProperty<Long> MOVING_STATE_SIZE = BasicMetaProperty.create("MovingStateSize", PropertyConverter.T_LONG, PgAggregate.class);
  /**
   * DataType-valued descriptors pass DataType.class directly, as enum-valued ones pass their enum
   * class.
   */
  BasicMetaProperty<DataType> MOVING_STATE_TYPE = BasicMetaProperty.create("MovingStateType", DataType.class, PgAggregate.class);
  BasicMetaProperty<String> MOVING_TRANSITION = BasicMetaProperty.create("MovingTransition", PropertyConverter.T_STRING, PgAggregate.class);
  BasicMetaProperty<Long> MOVING_TRANSITION_ID = BasicMetaProperty.create("MovingTransitionId", PropertyConverter.T_LONG, PgAggregate.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgAggregate.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgAggregate.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgAggregate.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgAggregate.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgAggregate.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgAggregate.class);
  BasicMetaProperty<String> SERIALIZATION = BasicMetaProperty.create("Serialization", PropertyConverter.T_STRING, PgAggregate.class);
  BasicMetaProperty<Long> SERIALIZATION_ID = BasicMetaProperty.create("SerializationId", PropertyConverter.T_LONG, PgAggregate.class);
  BasicMetaProperty<String> SORT_OPERATOR = BasicMetaProperty.create("SortOperator", PropertyConverter.T_STRING, PgAggregate.class);
  BasicMetaProperty<Long> SORT_OPERATOR_ID = BasicMetaProperty.create("SortOperatorId", PropertyConverter.T_LONG, PgAggregate.class);
  BasicMetaProperty<Integer> SOURCE_TEXT_LENGTH = BasicMetaProperty.create("SourceTextLength", PropertyConverter.T_INT, PgAggregate.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgAggregate.class);
  BasicMetaProperty<Long> STATE_SIZE = BasicMetaProperty.create("StateSize", PropertyConverter.T_LONG, PgAggregate.class);
  BasicMetaProperty<String> TRANSITION = BasicMetaProperty.create("Transition", PropertyConverter.T_STRING, PgAggregate.class);
  BasicMetaProperty<DataType> TRANSITION_DATA_TYPE = BasicMetaProperty.create("TransitionDataType", DataType.class, PgAggregate.class);
  BasicMetaProperty<Long> TRANSITION_ID = BasicMetaProperty.create("TransitionId", PropertyConverter.T_LONG, PgAggregate.class);
  /**
   * Reference descriptors name their target class: PgRoutine for eight of them and PgOperator for
   * the sort operator, matching the Ref getters above.
   */
  BasicMetaReference<PgAggregate, PgRoutine> COMBINE_REF_REF = BasicMetaReference.create("CombineRef", PgRoutine.class, PgAggregate.class);
  BasicMetaReference<PgAggregate, PgRoutine> DESERIALIZATION_REF_REF = BasicMetaReference.create("DeserializationRef", PgRoutine.class, PgAggregate.class);
  BasicMetaReference<PgAggregate, PgRoutine> FINAL_REF_REF = BasicMetaReference.create("FinalRef", PgRoutine.class, PgAggregate.class);
  BasicMetaReference<PgAggregate, PgRoutine> INVERSE_TRANSITION_REF_REF = BasicMetaReference.create("InverseTransitionRef", PgRoutine.class, PgAggregate.class);
  BasicMetaReference<PgAggregate, PgRoutine> MOVING_FINAL_REF_REF = BasicMetaReference.create("MovingFinalRef", PgRoutine.class, PgAggregate.class);
  BasicMetaReference<PgAggregate, PgRoutine> MOVING_TRANSITION_REF_REF = BasicMetaReference.create("MovingTransitionRef", PgRoutine.class, PgAggregate.class);
  BasicMetaReference<PgAggregate, PgRoutine> SERIALIZATION_REF_REF = BasicMetaReference.create("SerializationRef", PgRoutine.class, PgAggregate.class);
  BasicMetaReference<PgAggregate, PgOperator> SORT_OPERATOR_REF_REF = BasicMetaReference.create("SortOperatorRef", PgOperator.class, PgAggregate.class);
  BasicMetaReference<PgAggregate, PgRoutine> TRANSITION_REF_REF = BasicMetaReference.create("TransitionRef", PgRoutine.class, PgAggregate.class);
}
