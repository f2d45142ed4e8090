/*
 * Models a Greenplum operator family: its AmOps and AmProcs lists and its access method, exposed
 * as a long id, a nullable name and a nullable object, plus naming flags, comment, outdated and
 * faceless flags and a state number. getSchema returns getParent, and the constants at the end
 * name each stored property with its converter or value class, with ACCESS_METHOD_REF for the
 * object link.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectWithOwner;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAmOp;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAmProc;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operator family of a Greenplum model.
 */
public interface GPlumOperatorFamily extends PgGPlumBaseObjectWithOwner, BasicIdentifiedElement {
  /**
   * The owning schema or null, returned unchanged by getSchema below.
   */
  @Nullable GPlumSchema getParent();

  boolean isNameSurrogate();

  /**
   * Setter parameters in this interface are all named v; each setter pairs with the getter of the
   * same property name.
   */
  void setNameSurrogate(boolean v);

  boolean isNameScripted();

  void setNameScripted(boolean v);

  boolean isNameQuoted();

  void setNameQuoted(boolean v);

  @Nullable String getComment();

  void setComment(String v);

  boolean isOutdated();

  void setOutdated(boolean v);

  boolean isFaceless();

  void setFaceless(boolean v);

  long getStateNumber();

  void setStateNumber(long v);

  /**
   * AmOps is declared non-null and has a list setter and a varargs setter; a bare null fits both
   * and needs a cast.
   */
  @NotNull List<PgAmOp> getAmOps();

  void setAmOps(List<PgAmOp> v);

  void setAmOps(PgAmOp... v);

  /**
   * AmProcs follows the same non-null list and two-setter pattern as AmOps.
   */
  @NotNull List<PgAmProc> getAmProcs();

  void setAmProcs(List<PgAmProc> v);

  void setAmProcs(PgAmProc... v);

  /**
   * Access method id, name and object are separate accessors, and this interface does not keep
   * them in step when one is set.
   */
  long getAccessMethodId();

  void setAccessMethodId(long v);

  @Nullable String getAccessMethodName();

  void setAccessMethodName(String v);

  @Nullable GPlumAccessMethod getAccessMethod();

  /**
   * Delegates to getParent; a null parent gives a null schema.
   */
  @Override
  default @Nullable GPlumSchema getSchema() {
    return getParent();
  }

  BasicMetaProperty<Long> ACCESS_METHOD_ID = BasicMetaProperty.create("AccessMethodId", PropertyConverter.T_LONG, GPlumOperatorFamily.class);
  BasicMetaProperty<String> ACCESS_METHOD_NAME = BasicMetaProperty.create("AccessMethodName", PropertyConverter.T_STRING, GPlumOperatorFamily.class);
  /**
   * List.class carries no element type, so PgAmOp and PgAmProc as element types exist only in the
   * declared generic types of these constants.
   */
  BasicMetaProperty<List<PgAmOp>> AM_OPS = BasicMetaProperty.create("AmOps", List.class, GPlumOperatorFamily.class);
  BasicMetaProperty<List<PgAmProc>> AM_PROCS = BasicMetaProperty.create("AmProcs", List.class, GPlumOperatorFamily.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumOperatorFamily.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, GPlumOperatorFamily.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumOperatorFamily.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumOperatorFamily.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumOperatorFamily.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumOperatorFamily.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumOperatorFamily.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumOperatorFamily.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumOperatorFamily.class);
  /**
   * Describes the link from an operator family to its GPlumAccessMethod, the object returned by
   * getAccessMethod.
   */
  BasicMetaReference<GPlumOperatorFamily, GPlumAccessMethod> ACCESS_METHOD_REF = BasicMetaReference.create("AccessMethod", GPlumAccessMethod.class, GPlumOperatorFamily.class);
}
