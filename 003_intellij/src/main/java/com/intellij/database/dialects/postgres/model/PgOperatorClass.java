/*
 * Declares the model contract for a PostgreSQL operator class inside a schema. It lists the
 * class's operators and support procedures, its access method and operator family, its input and
 * key types, and whether it is the default class. The access method and the family each appear
 * three ways: a long id, a nullable name string, and a meta-reference whose getter returns the
 * element or null. The schema is the parent, so getSchema defaults to getParent. Static
 * descriptors name every stored property with its converter or value class.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectWithOwner;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseOperatorClass;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAmOp;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAmProc;
import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operator class of a PostgreSQL model.
 */
public interface PgOperatorClass extends PgGPlumBaseOperatorClass, PgGPlumBaseObjectWithOwner, BasicIdentifiedElement {
  @Nullable PgSchema getParent();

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
   * Operators and procedures are lists of PgAmOp and PgAmProc values. Each list has a non-null
   * getter and two setters, one taking a list and one taking varargs.
   */
  @NotNull List<PgAmOp> getAmOps();

  void setAmOps(List<PgAmOp> amOps);

  void setAmOps(PgAmOp... amOps);

  @NotNull List<PgAmProc> getAmProcs();

  void setAmProcs(List<PgAmProc> amProcs);

  void setAmProcs(PgAmProc... amProcs);

  /**
   * The access method is recorded as a long id and a nullable name, each with a setter. The
   * element itself is read through getAccessMethod and ACCESS_METHOD_REF, which have no setter.
   */
  long getAccessMethodId();

  void setAccessMethodId(long accessMethodId);

  @Nullable String getAccessMethodName();

  void setAccessMethodName(String accessMethodName);

  /**
   * The operator family follows the same pattern as the access method: an id, a name, and an
   * element reached through getOperatorFamily and OPERATOR_FAMILY_REF.
   */
  long getOperatorFamilyId();

  void setOperatorFamilyId(long operatorFamilyId);

  @Nullable String getOperatorFamilyName();

  void setOperatorFamilyName(String operatorFamilyName);

  /**
   * The input type has a getter and an IN_TYPE descriptor but no setter declared here, while the
   * key type has both.
   */
  @NotNull DataType getInType();

  @NotNull DataType getKeyType();

  void setKeyType(DataType keyType);

  boolean isDefaultClass();

  void setDefaultClass(boolean defaultClass);

  /**
   * Both element getters are nullable and have no setters; their links are described by
   * ACCESS_METHOD_REF and OPERATOR_FAMILY_REF.
   */
  @Nullable PgAccessMethod getAccessMethod();

  @Nullable PgOperatorFamily getOperatorFamily();

  @Override
  default @Nullable PgSchema getSchema() {
    return getParent();
  }

  /**
   * Each descriptor is created with PgOperatorClass.class as owner, and its string name matches an
   * accessor, for example "AccessMethodId" for getAccessMethodId.
   */
  BasicMetaProperty<Long> ACCESS_METHOD_ID = BasicMetaProperty.create("AccessMethodId", PropertyConverter.T_LONG, PgOperatorClass.class);
  BasicMetaProperty<String> ACCESS_METHOD_NAME = BasicMetaProperty.create("AccessMethodName", PropertyConverter.T_STRING, PgOperatorClass.class);
  /**
   * List.class drops the element type, so PgAmOp and PgAmProc are fixed only by the generic field
   * types.
   */
  BasicMetaProperty<List<PgAmOp>> AM_OPS = BasicMetaProperty.create("AmOps", List.class, PgOperatorClass.class);
  BasicMetaProperty<List<PgAmProc>> AM_PROCS = BasicMetaProperty.create("AmProcs", List.class, PgOperatorClass.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgOperatorClass.class);
  BasicMetaProperty<Boolean> DEFAULT_CLASS = BasicMetaProperty.create("DefaultClass", PropertyConverter.T_BOOLEAN, PgOperatorClass.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, PgOperatorClass.class);
  BasicMetaProperty<DataType> IN_TYPE = BasicMetaProperty.create("InType", DataType.class, PgOperatorClass.class);
  BasicMetaProperty<DataType> KEY_TYPE = BasicMetaProperty.create("KeyType", DataType.class, PgOperatorClass.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgOperatorClass.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgOperatorClass.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgOperatorClass.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgOperatorClass.class);
  /**
   * ObjectId and Name have descriptors but no accessor declared in this interface.
   */
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgOperatorClass.class);
  BasicMetaProperty<Long> OPERATOR_FAMILY_ID = BasicMetaProperty.create("OperatorFamilyId", PropertyConverter.T_LONG, PgOperatorClass.class);
  BasicMetaProperty<String> OPERATOR_FAMILY_NAME = BasicMetaProperty.create("OperatorFamilyName", PropertyConverter.T_STRING, PgOperatorClass.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgOperatorClass.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgOperatorClass.class);
  /**
   * A reference is built from a name, the target class and the owner. ACCESS_METHOD_REF points to
   * PgAccessMethod and OPERATOR_FAMILY_REF to PgOperatorFamily, matching getAccessMethod and
   * getOperatorFamily.
   */
  BasicMetaReference<PgOperatorClass, PgAccessMethod> ACCESS_METHOD_REF = BasicMetaReference.create("AccessMethod", PgAccessMethod.class, PgOperatorClass.class);
  BasicMetaReference<PgOperatorClass, PgOperatorFamily> OPERATOR_FAMILY_REF = BasicMetaReference.create("OperatorFamily", PgOperatorFamily.class, PgOperatorClass.class);
}
