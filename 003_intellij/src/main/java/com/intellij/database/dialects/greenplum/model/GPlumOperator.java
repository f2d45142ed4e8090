/*
 * Models a Greenplum operator: its kind, the name of the routine it calls, and its left, right and
 * result data types, plus naming flags, comment, outdated and faceless flags and a state number.
 * Each of these values has a setter and a constant at the end that names it with its converter or
 * value class. getSchema returns getParent, so the schema is the operator's parent.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresbase.model.properties.PgOperatorKind;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectWithOwner;
import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operator of a Greenplum model.
 */
public interface GPlumOperator extends PgGPlumBaseObjectWithOwner, BasicOverloadable, BasicIdentifiedElement {
  /**
   * The owning schema or null, returned unchanged by getSchema below.
   */
  @Nullable GPlumSchema getParent();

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

  long getStateNumber();

  void setStateNumber(long stateNumber);

  /**
   * Declared non-null; the kind type comes from the PostgreSQL base properties package.
   */
  @NotNull PgOperatorKind getOperatorKind();

  void setOperatorKind(PgOperatorKind operatorKind);

  /**
   * The called routine is held only by name, as a nullable string, and no reference constant is
   * declared for it.
   */
  @Nullable String getCallRoutineName();

  void setCallRoutineName(String callRoutineName);

  /**
   * Left, right and result types are all declared non-null DataType values, so an implementation
   * returns a DataType here even for an operator with no left operand; the setters carry no null
   * annotation.
   */
  @NotNull DataType getLeftType();

  void setLeftType(DataType leftType);

  @NotNull DataType getRightType();

  void setRightType(DataType rightType);

  @NotNull DataType getResultType();

  void setResultType(DataType resultType);

  /**
   * Delegates to getParent, so a null parent gives a null schema.
   */
  @Override
  default @Nullable GPlumSchema getSchema() {
    return getParent();
  }

  BasicMetaProperty<String> CALL_ROUTINE_NAME = BasicMetaProperty.create("CallRoutineName", PropertyConverter.T_STRING, GPlumOperator.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumOperator.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, GPlumOperator.class);
  /**
   * The three operand and result types use DataType.class as value type, since no primitive
   * converter fits them.
   */
  BasicMetaProperty<DataType> LEFT_TYPE = BasicMetaProperty.create("LeftType", DataType.class, GPlumOperator.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumOperator.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumOperator.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumOperator.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumOperator.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumOperator.class);
  /**
   * The operator kind is stored with its own class as value type.
   */
  BasicMetaProperty<PgOperatorKind> OPERATOR_KIND = BasicMetaProperty.create("OperatorKind", PgOperatorKind.class, GPlumOperator.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumOperator.class);
  BasicMetaProperty<DataType> RESULT_TYPE = BasicMetaProperty.create("ResultType", DataType.class, GPlumOperator.class);
  BasicMetaProperty<DataType> RIGHT_TYPE = BasicMetaProperty.create("RightType", DataType.class, GPlumOperator.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumOperator.class);
}
