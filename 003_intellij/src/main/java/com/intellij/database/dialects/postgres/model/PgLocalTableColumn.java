/*
 * Declares the model contract for a column of a PostgreSQL local table. It offers typed getters
 * and setters for the column's flags, data type, default, identity and sequence data. Static
 * descriptors name each stored property by string and pair it with a converter or value class. The
 * column's parent is its table, so it reaches its schema differently from schema-level objects,
 * which simply return their parent. The owning sequence and the type each appear twice: as a plain
 * name or id property and as a meta-reference whose getter returns the element or null.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgres.model.properties.PgIdentityKind;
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
 * A local table column of a PostgreSQL model.
 */
public interface PgLocalTableColumn extends DasColumn, BasicArrangedElement {
  /**
   * Parent is the owning local table and may be null, so every caller that walks up from the
   * column must handle null.
   */
  @Nullable PgLocalTable getParent();

  /**
   * The auto-increment flag and the sequence identity have no meta-property descriptor declared in
   * this interface.
   */
  boolean isAutoInc();

  void setAutoInc(boolean autoInc);

  @Nullable SequenceIdentity getSequenceIdentity();

  void setSequenceIdentity(SequenceIdentity sequenceIdentity);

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
   * Stored as a string under BELONGING_SEQUENCE_NAME. The element form is exposed only through
   * getBelongingSequence and BELONGING_SEQUENCE_REF, which have no setter here.
   */
  @Nullable String getBelongingSequenceName();

  void setBelongingSequenceName(String belongingSequenceName);

  @NotNull DataType getDataType();

  void setDataType(DataType dataType);

  boolean isNotNull();

  void setNotNull(boolean notNull);

  long getStateNumber();

  void setStateNumber(long stateNumber);

  boolean isInherited();

  void setInherited(boolean inherited);

  @Nullable String getDefaultExpression();

  void setDefaultExpression(String value);

  /**
   * Three views of the type coexist: the DataType value, this long TYPE_ID, and the
   * PgGPlumBaseDefType element from getType, which has no setter and can be null.
   */
  long getTypeId();

  void setTypeId(long value);

  /**
   * Identity kind is nullable, so null is a valid state alongside the values of PgIdentityKind.
   */
  @Nullable PgIdentityKind getIdentityKind();

  void setIdentityKind(PgIdentityKind value);

  boolean isComputed();

  void setComputed(boolean value);

  @Nullable PgGPlumBaseDefType getType();

  @Nullable PgSequence getBelongingSequence();

  /** The element this one belongs to: its parent. */
  default @Nullable PgLocalTable getLocalTable() {
    // Returns the same object as getParent, so it is null whenever the parent is.
    return getParent();
  }

  /**
   * Redeclared abstract with a PgSchema return type. Schema-level objects default this to
   * getParent, but a column's parent is a table, so the implementation must reach the schema
   * another way.
   */
  @Override
  @Nullable PgSchema getSchema();

  /**
   * Each descriptor is built from a property name, a converter or value class, and the owning
   * interface. The name strings match the accessors, for example "BelongingSequenceName" for
   * getBelongingSequenceName.
   */
  BasicMetaProperty<String> BELONGING_SEQUENCE_NAME = BasicMetaProperty.create("BelongingSequenceName", PropertyConverter.T_STRING, PgLocalTableColumn.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgLocalTableColumn.class);
  BasicMetaProperty<Boolean> COMPUTED = BasicMetaProperty.create("Computed", PropertyConverter.T_BOOLEAN, PgLocalTableColumn.class);
  BasicMetaProperty<DataType> DATA_TYPE = BasicMetaProperty.create("DataType", DataType.class, PgLocalTableColumn.class);
  BasicMetaProperty<String> DEFAULT_EXPRESSION = BasicMetaProperty.create("DefaultExpression", PropertyConverter.T_STRING, PgLocalTableColumn.class);
  BasicMetaProperty<PgIdentityKind> IDENTITY_KIND = BasicMetaProperty.create("IdentityKind", PgIdentityKind.class, PgLocalTableColumn.class);
  BasicMetaProperty<Boolean> INHERITED = BasicMetaProperty.create("Inherited", PropertyConverter.T_BOOLEAN, PgLocalTableColumn.class);
  /**
   * Name and Position have descriptors but no accessor declared in this interface.
   */
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgLocalTableColumn.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgLocalTableColumn.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgLocalTableColumn.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgLocalTableColumn.class);
  BasicMetaProperty<Boolean> NOT_NULL = BasicMetaProperty.create("NotNull", PropertyConverter.T_BOOLEAN, PgLocalTableColumn.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgLocalTableColumn.class);
  BasicMetaProperty<Short> POSITION = BasicMetaProperty.create("Position", PropertyConverter.T_SHORT, PgLocalTableColumn.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgLocalTableColumn.class);
  BasicMetaProperty<Long> TYPE_ID = BasicMetaProperty.create("TypeId", PropertyConverter.T_LONG, PgLocalTableColumn.class);
  /**
   * A reference is built from a name, the target class and the owner. BELONGING_SEQUENCE_REF
   * targets PgSequence and TYPE_REF targets PgGPlumBaseDefType, matching the return types of
   * getBelongingSequence and getType.
   */
  BasicMetaReference<PgLocalTableColumn, PgSequence> BELONGING_SEQUENCE_REF = BasicMetaReference.create("BelongingSequence", PgSequence.class, PgLocalTableColumn.class);
  BasicMetaReference<PgLocalTableColumn, PgGPlumBaseDefType> TYPE_REF = BasicMetaReference.create("Type", PgGPlumBaseDefType.class, PgLocalTableColumn.class);
}
