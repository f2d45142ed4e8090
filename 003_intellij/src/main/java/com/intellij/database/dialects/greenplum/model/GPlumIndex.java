/*
 * Declares a Greenplum index element whose parent is a table-like stored element. It carries
 * naming and state flags, a comment, clustering and function-based flags, and included column
 * names. It also holds collations and operator classes, each as both an id list and a name list,
 * plus access method and tablespace returned as elements. Descriptors keyed by name, with
 * GPlumIndex as owner, cover the stored properties. They also cover the two references
 * ACCESS_METHOD_REF and TABLESPACE_REF, which sit next to the ACCESS_METHOD_ID and TABLESPACE_ID
 * long properties.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseIndex;
import com.intellij.database.model.basic.BasicColumniation;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An index of a Greenplum model.
 */
public interface GPlumIndex extends PgGPlumBaseIndex, BasicModIndex, BasicColumniation, BasicIdentifiedElement {
  /**
   * The parent is typed as GPlumLikeStoredTable rather than one concrete table type, and getTable
   * inherits its nullability.
   */
  @Nullable GPlumLikeStoredTable getParent();

  boolean isClustering();

  void setClustering(boolean clustering);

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
   * Only a varargs setter for included columns is declared here, with no getter, while the
   * INCLUDED_COL_NAMES descriptor is List-typed.
   */
  void setIncludedColNames(String... values);

  boolean isFunctionBased();

  void setFunctionBased(boolean functionBased);

  /**
   * Collations are held twice, as ids and as names, each under its own descriptor; class ids and
   * class names below follow the same split.
   */
  @NotNull List<Long> getCollationIds();

  void setCollationIds(List<Long> value);

  /**
   * Varargs overload of the List setter, for example setCollationIds(100L, 200L) stores the list
   * [100, 200].
   */
  void setCollationIds(Long... values);

  @NotNull List<String> getCollationNames();

  void setCollationNames(List<String> value);

  void setCollationNames(String... values);

  @NotNull List<Long> getClassIds();

  void setClassIds(List<Long> value);

  void setClassIds(Long... values);

  @NotNull List<String> getClassNames();

  void setClassNames(List<String> value);

  void setClassNames(String... values);

  /**
   * Returns an element, while the id lives in the separate ACCESS_METHOD_ID property; no setter is
   * declared here, and the same holds for getTablespace with TABLESPACE_ID.
   */
  @Nullable GPlumAccessMethod getAccessMethod();

  @Nullable GPlumTablespace getTablespace();

  /**
   * Redeclared only to narrow the return type to GPlumSchema, with no default body.
   */
  @Override
  @Nullable GPlumSchema getSchema();

  /** The element this one belongs to: its parent. */
  default @Nullable GPlumLikeStoredTable getTable() {
    // Only forwards to getParent(), so it is null when the index has no parent.
    return getParent();
  }

  /**
   * CONDITION, PRIMARY, UNIQUE, COL_NAMES, NAME, OBJECT_ID and STATE_NUMBER have descriptors but
   * no accessors declared in this interface.
   */
  BasicMetaProperty<Long> ACCESS_METHOD_ID = BasicMetaProperty.create("AccessMethodId", PropertyConverter.T_LONG, GPlumIndex.class);
  BasicMetaProperty<List<Long>> CLASS_IDS = BasicMetaProperty.create("ClassIds", List.class, GPlumIndex.class);
  BasicMetaProperty<List<String>> CLASS_NAMES = BasicMetaProperty.create("ClassNames", List.class, GPlumIndex.class);
  BasicMetaProperty<List<String>> COL_NAMES = BasicMetaProperty.create("ColNames", List.class, GPlumIndex.class);
  BasicMetaProperty<List<Long>> COLLATION_IDS = BasicMetaProperty.create("CollationIds", List.class, GPlumIndex.class);
  BasicMetaProperty<List<String>> COLLATION_NAMES = BasicMetaProperty.create("CollationNames", List.class, GPlumIndex.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumIndex.class);
  BasicMetaProperty<String> CONDITION = BasicMetaProperty.create("Condition", PropertyConverter.T_STRING, GPlumIndex.class);
  BasicMetaProperty<Boolean> FUNCTION_BASED = BasicMetaProperty.create("FunctionBased", PropertyConverter.T_BOOLEAN, GPlumIndex.class);
  BasicMetaProperty<List<String>> INCLUDED_COL_NAMES = BasicMetaProperty.create("IncludedColNames", List.class, GPlumIndex.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumIndex.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumIndex.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumIndex.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumIndex.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumIndex.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumIndex.class);
  BasicMetaProperty<Boolean> PRIMARY = BasicMetaProperty.create("Primary", PropertyConverter.T_BOOLEAN, GPlumIndex.class);
  /**
   * REVERSE_COL_NAMES is Set-typed, so each column name appears at most once, unlike the
   * List-typed COL_NAMES.
   */
  BasicMetaProperty<Set<String>> REVERSE_COL_NAMES = BasicMetaProperty.create("ReverseColNames", Set.class, GPlumIndex.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumIndex.class);
  BasicMetaProperty<Long> TABLESPACE_ID = BasicMetaProperty.create("TablespaceId", PropertyConverter.T_LONG, GPlumIndex.class);
  BasicMetaProperty<Boolean> UNIQUE = BasicMetaProperty.create("Unique", PropertyConverter.T_BOOLEAN, GPlumIndex.class);
  BasicMetaReference<GPlumIndex, GPlumAccessMethod> ACCESS_METHOD_REF = BasicMetaReference.create("AccessMethod", GPlumAccessMethod.class, GPlumIndex.class);
  BasicMetaReference<GPlumIndex, GPlumTablespace> TABLESPACE_REF = BasicMetaReference.create("Tablespace", GPlumTablespace.class, GPlumIndex.class);
}
