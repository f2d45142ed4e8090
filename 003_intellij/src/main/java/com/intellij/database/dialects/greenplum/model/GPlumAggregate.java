/*
 * Describes an aggregate of the Greenplum model: an owned, overloadable schema object with
 * positioned arguments. The transition, final and sort operator parts are each kept three ways: as
 * text, as a numeric id, and as a resolved reference. The aggregate also holds transition data
 * type, initial value, kind, direct argument count, and name and state flags. Meta property
 * constants name these values so they can be read or written by name.
 */
package com.intellij.database.dialects.greenplum.model;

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
 * An aggregate of a Greenplum model.
 */
public interface GPlumAggregate extends PgGPlumBaseObjectWithOwner, BasicOverloadable, BasicIdentifiedElement {
  @Nullable GPlumSchema getParent();

  /**
   * Arguments form a positioning family, so each one has a position that orders it.
   */
  @NotNull ModPositioningNamingFamily<? extends GPlumAggregateArgument> getArguments();

  boolean isInvalid();

  void setInvalid(boolean invalid);

  boolean isObfuscated();

  void setObfuscated(boolean obfuscated);

  boolean isWithDebugInfo();

  void setWithDebugInfo(boolean withDebugInfo);

  /**
   * The errors list is declared not null, so an aggregate with no errors gives an empty list.
   */
  @NotNull List<SourceError> getErrors();

  void setErrors(List<SourceError> errors);

  /**
   * The routine kind is declared not null.
   */
  @NotNull DasRoutine.Kind getRoutineKind();

  void setRoutineKind(DasRoutine.Kind routineKind);

  boolean isDeterministic();

  void setDeterministic(boolean deterministic);

  @Nullable String getComment();

  void setComment(String comment);

  /**
   * The transition function is given as text; getTransitionId and getTransitionRef give its id and
   * its resolved routine.
   */
  @Nullable String getTransition();

  void setTransition(String transition);

  @Nullable String getFinal();

  void setFinal(String finnal);

  /**
   * The transition data type is declared not null, while the initial value may be null.
   */
  @NotNull DataType getTransitionDataType();

  void setTransitionDataType(DataType transitionDataType);

  @Nullable String getInitialValue();

  void setInitialValue(String initialValue);

  /**
   * The sort operator is given as text; its resolved form is a GPlumOperator, not a routine.
   */
  @Nullable String getSortOperator();

  void setSortOperator(String sortOperator);

  /**
   * These three reference getters have no setters in this interface.
   */
  @Nullable GPlumRoutine getTransitionRef();

  @Nullable GPlumRoutine getFinalRef();

  @Nullable GPlumOperator getSortOperatorRef();

  boolean isNameSurrogate();

  void setNameSurrogate(boolean nameSurrogate);

  boolean isNameScripted();

  void setNameScripted(boolean nameScripted);

  boolean isNameQuoted();

  void setNameQuoted(boolean nameQuoted);

  boolean isOutdated();

  void setOutdated(boolean outdated);

  boolean isFaceless();

  void setFaceless(boolean faceless);

  int getSourceTextLength();

  void setSourceTextLength(int sourceTextLength);

  long getStateNumber();

  void setStateNumber(long stateNumber);

  long getTransitionId();

  void setTransitionId(long transitionId);

  long getFinalId();

  void setFinalId(long finalId);

  long getSortOperatorId();

  void setSortOperatorId(long sortOperatorId);

  /**
   * The aggregate kind is declared not null.
   */
  @NotNull PgAggregateKind getAggregateKind();

  void setAggregateKind(PgAggregateKind aggregateKind);

  /**
   * The count of direct arguments is held as an int, set apart from the argument family.
   */
  int getDirectArgs();

  void setDirectArgs(int directArgs);

  /**
   * The schema is simply the parent, so it is null whenever the parent is.
   */
  @Override
  default @Nullable GPlumSchema getSchema() {
    return getParent();
  }

  /**
   * The constants appear in order of property name, and each name matches its accessor, so
   * DirectArgs goes with getDirectArgs.
   */
  BasicMetaProperty<PgAggregateKind> AGGREGATE_KIND = BasicMetaProperty.create("AggregateKind", PgAggregateKind.class, GPlumAggregate.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumAggregate.class);
  BasicMetaProperty<Integer> DIRECT_ARGS = BasicMetaProperty.create("DirectArgs", PropertyConverter.T_INT, GPlumAggregate.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, GPlumAggregate.class);
  BasicMetaProperty<String> FINAL = BasicMetaProperty.create("Final", PropertyConverter.T_STRING, GPlumAggregate.class);
  BasicMetaProperty<Long> FINAL_ID = BasicMetaProperty.create("FinalId", PropertyConverter.T_LONG, GPlumAggregate.class);
  BasicMetaProperty<String> INITIAL_VALUE = BasicMetaProperty.create("InitialValue", PropertyConverter.T_STRING, GPlumAggregate.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumAggregate.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumAggregate.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumAggregate.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumAggregate.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumAggregate.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumAggregate.class);
  BasicMetaProperty<String> SORT_OPERATOR = BasicMetaProperty.create("SortOperator", PropertyConverter.T_STRING, GPlumAggregate.class);
  BasicMetaProperty<Long> SORT_OPERATOR_ID = BasicMetaProperty.create("SortOperatorId", PropertyConverter.T_LONG, GPlumAggregate.class);
  BasicMetaProperty<Integer> SOURCE_TEXT_LENGTH = BasicMetaProperty.create("SourceTextLength", PropertyConverter.T_INT, GPlumAggregate.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumAggregate.class);
  BasicMetaProperty<String> TRANSITION = BasicMetaProperty.create("Transition", PropertyConverter.T_STRING, GPlumAggregate.class);
  /**
   * The transition data type uses the DataType class directly, in place of a converter constant.
   */
  BasicMetaProperty<DataType> TRANSITION_DATA_TYPE = BasicMetaProperty.create("TransitionDataType", DataType.class, GPlumAggregate.class);
  BasicMetaProperty<Long> TRANSITION_ID = BasicMetaProperty.create("TransitionId", PropertyConverter.T_LONG, GPlumAggregate.class);
  /**
   * Reference constants name the resolved targets: routines for final and transition, and an
   * operator for the sort operator.
   */
  BasicMetaReference<GPlumAggregate, GPlumRoutine> FINAL_REF_REF = BasicMetaReference.create("FinalRef", GPlumRoutine.class, GPlumAggregate.class);
  BasicMetaReference<GPlumAggregate, GPlumOperator> SORT_OPERATOR_REF_REF = BasicMetaReference.create("SortOperatorRef", GPlumOperator.class, GPlumAggregate.class);
  BasicMetaReference<GPlumAggregate, GPlumRoutine> TRANSITION_REF_REF = BasicMetaReference.create("TransitionRef", GPlumRoutine.class, GPlumAggregate.class);
}
