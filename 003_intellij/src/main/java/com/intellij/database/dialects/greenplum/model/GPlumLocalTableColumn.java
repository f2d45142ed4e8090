/*
 * Models a column of a Greenplum local table: its data type, default expression, nullability,
 * inheritance, auto-increment and computed flags, and links to a type and an owning sequence. Both
 * links are kept twice, as a raw value (TypeId, BelongingSequenceName) and as a nullable object
 * getter, with a BasicMetaReference constant for each. getLocalTable is a typed alias for
 * getParent, while getSchema is narrowed to GPlumSchema and left for implementations.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefType;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A local table column of a Greenplum model.
 */
public interface GPlumLocalTableColumn extends DasColumn, BasicArrangedElement {
  /**
   * Null when the column has no owning table; getLocalTable below returns this same value.
   */
  @Nullable GPlumLocalTable getParent();

  @Nullable String getComment();

  void setComment(String comment);

  /**
   * The sequence is held here as a string name; getBelongingSequence returns the sequence object,
   * is nullable, and BELONGING_SEQUENCE_REF describes that link.
   */
  @Nullable String getBelongingSequenceName();

  void setBelongingSequenceName(String belongingSequenceName);

  /**
   * Declared never null, unlike comment and default expression; setDataType carries no null
   * annotation, so callers keep that contract themselves.
   */
  @NotNull DataType getDataType();

  void setDataType(DataType dataType);

  long getStateNumber();

  void setStateNumber(long stateNumber);

  /**
   * The auto-increment flag and the nullable sequence identity are separate values with separate
   * setters, so this interface does not tie one to the other.
   */
  boolean isAutoInc();

  void setAutoInc(boolean autoInc);

  @Nullable SequenceIdentity getSequenceIdentity();

  void setSequenceIdentity(SequenceIdentity seqId);

  boolean isComputed();

  void setComputed(boolean computed);

  boolean isNameSurrogate();

  void setNameSurrogate(boolean nameSurrogate);

  boolean isNameScripted();

  void setNameScripted(boolean nameScripted);

  boolean isNameQuoted();

  void setNameQuoted(boolean nameQuoted);

  boolean isOutdated();

  void setOutdated(boolean outdated);

  boolean isNotNull();

  void setNotNull(boolean notNull);

  boolean isInherited();

  void setInherited(boolean inherited);

  @Nullable String getDefaultExpression();

  void setDefaultExpression(String defaultExpression);

  /**
   * The type is kept as a long id; getType returns a PgGPlumBaseDefType or null, and TYPE_REF
   * declares that link.
   */
  long getTypeId();

  void setTypeId(long typeId);

  @Nullable PgGPlumBaseDefType getType();

  @Nullable GPlumSequence getBelongingSequence();

  /** The element this one belongs to: its parent. */
  default @Nullable GPlumLocalTable getLocalTable() {
    return getParent();
  }

  /**
   * Redeclared without a body only to narrow the return type to GPlumSchema; redeclaring it
   * abstract means any inherited default no longer applies, so implementations must supply it.
   */
  @Override
  @Nullable GPlumSchema getSchema();

  BasicMetaProperty<String> BELONGING_SEQUENCE_NAME = BasicMetaProperty.create("BelongingSequenceName", PropertyConverter.T_STRING, GPlumLocalTableColumn.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumLocalTableColumn.class);
  /**
   * DataType has no primitive converter, so the class itself is passed as the value type, as for
   * the other non-primitive properties.
   */
  BasicMetaProperty<DataType> DATA_TYPE = BasicMetaProperty.create("DataType", DataType.class, GPlumLocalTableColumn.class);
  BasicMetaProperty<String> DEFAULT_EXPRESSION = BasicMetaProperty.create("DefaultExpression", PropertyConverter.T_STRING, GPlumLocalTableColumn.class);
  BasicMetaProperty<Boolean> INHERITED = BasicMetaProperty.create("Inherited", PropertyConverter.T_BOOLEAN, GPlumLocalTableColumn.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumLocalTableColumn.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumLocalTableColumn.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumLocalTableColumn.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumLocalTableColumn.class);
  BasicMetaProperty<Boolean> NOT_NULL = BasicMetaProperty.create("NotNull", PropertyConverter.T_BOOLEAN, GPlumLocalTableColumn.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumLocalTableColumn.class);
  /**
   * Position uses the short converter, so it holds values from -32768 to 32767 only.
   */
  BasicMetaProperty<Short> POSITION = BasicMetaProperty.create("Position", PropertyConverter.T_SHORT, GPlumLocalTableColumn.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumLocalTableColumn.class);
  BasicMetaProperty<Long> TYPE_ID = BasicMetaProperty.create("TypeId", PropertyConverter.T_LONG, GPlumLocalTableColumn.class);
  /**
   * Both references start at a column; one targets a GPlumSequence, the other a PgGPlumBaseDefType
   * from the shared Postgres and Greenplum base package.
   */
  BasicMetaReference<GPlumLocalTableColumn, GPlumSequence> BELONGING_SEQUENCE_REF = BasicMetaReference.create("BelongingSequence", GPlumSequence.class, GPlumLocalTableColumn.class);
  BasicMetaReference<GPlumLocalTableColumn, PgGPlumBaseDefType> TYPE_REF = BasicMetaReference.create("Type", PgGPlumBaseDefType.class, GPlumLocalTableColumn.class);
}
