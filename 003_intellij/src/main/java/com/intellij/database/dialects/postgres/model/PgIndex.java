/*
 * Declares the model contract for a PostgreSQL index owned by a PgLikeStoredTable. It covers
 * clustering and function-based flags, comment and name flags, and included column names.
 * Collation and operator class data are each held as an id list and a name list. It also exposes
 * the access method and tablespace objects. Property constants register the stored values, such as
 * column names, condition, uniqueness and primary flags. Two reference constants type the access
 * method and tablespace links by their target interfaces.
 */
package com.intellij.database.dialects.postgres.model;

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
 * An index of a PostgreSQL model.
 */
public interface PgIndex extends PgGPlumBaseIndex, BasicModIndex, BasicColumniation, BasicIdentifiedElement {
  /**
   * The parent is a PgLikeStoredTable rather than a concrete table, so code walking up must not
   * assume a PgLocalTable.
   */
  @Nullable PgLikeStoredTable getParent();

  boolean isClustering();

  void setClustering(boolean _clustering);

  boolean isNameSurrogate();

  void setNameSurrogate(boolean _value);

  boolean isNameScripted();

  void setNameScripted(boolean _value);

  boolean isNameQuoted();

  void setNameQuoted(boolean _value);

  @Nullable String getComment();

  void setComment(String _value);

  boolean isOutdated();

  void setOutdated(boolean _value);

  /**
   * Only the varargs setter is declared here for included column names. A call with no arguments
   * passes an empty array.
   */
  void setIncludedColNames(String... _values);

  boolean isFunctionBased();

  void setFunctionBased(boolean _value);

  /**
   * Ids and names are stored as two separate lists, each with a List setter and a varargs setter.
   * This pattern repeats for collations and classes. A bare null argument is ambiguous between the
   * two overloads and needs a cast.
   */
  @NotNull List<Long> getCollationIds();

  void setCollationIds(List<Long> _value);

  void setCollationIds(Long... _values);

  @NotNull List<String> getCollationNames();

  void setCollationNames(List<String> _value);

  void setCollationNames(String... _values);

  @NotNull List<Long> getClassIds();

  void setClassIds(List<Long> _value);

  void setClassIds(Long... _values);

  @NotNull List<String> getClassNames();

  void setClassNames(List<String> _value);

  void setClassNames(String... _values);

  /**
   * Both the access method and the tablespace objects are nullable. Callers must handle their
   * absence even though ACCESS_METHOD_ID and TABLESPACE_ID exist as Long properties.
   */
  @Nullable PgAccessMethod getAccessMethod();

  @Nullable PgTablespace getTablespace();

  /**
   * Redeclared abstract with the PgSchema type and no default, so implementations must supply the
   * schema.
   */
  @Override
  @Nullable PgSchema getSchema();

  /** The element this one belongs to: its parent. */
  default @Nullable PgLikeStoredTable getTable() {
    // The parent may be null, so getTable can return null as well.
    return getParent();
  }

  BasicMetaProperty<Long> ACCESS_METHOD_ID = BasicMetaProperty.create("AccessMethodId", PropertyConverter.T_LONG, PgIndex.class);
  BasicMetaProperty<List<Long>> CLASS_IDS = BasicMetaProperty.create("ClassIds", List.class, PgIndex.class);
  BasicMetaProperty<List<String>> CLASS_NAMES = BasicMetaProperty.create("ClassNames", List.class, PgIndex.class);
  /**
   * COL_NAMES is a List, which keeps order and duplicates. REVERSE_COL_NAMES is a Set, which keeps
   * neither.
   */
  BasicMetaProperty<List<String>> COL_NAMES = BasicMetaProperty.create("ColNames", List.class, PgIndex.class);
  BasicMetaProperty<List<Long>> COLLATION_IDS = BasicMetaProperty.create("CollationIds", List.class, PgIndex.class);
  BasicMetaProperty<List<String>> COLLATION_NAMES = BasicMetaProperty.create("CollationNames", List.class, PgIndex.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgIndex.class);
  BasicMetaProperty<String> CONDITION = BasicMetaProperty.create("Condition", PropertyConverter.T_STRING, PgIndex.class);
  BasicMetaProperty<Boolean> FUNCTION_BASED = BasicMetaProperty.create("FunctionBased", PropertyConverter.T_BOOLEAN, PgIndex.class);
  BasicMetaProperty<List<String>> INCLUDED_COL_NAMES = BasicMetaProperty.create("IncludedColNames", List.class, PgIndex.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgIndex.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgIndex.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgIndex.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgIndex.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgIndex.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgIndex.class);
  BasicMetaProperty<Boolean> PRIMARY = BasicMetaProperty.create("Primary", PropertyConverter.T_BOOLEAN, PgIndex.class);
  BasicMetaProperty<Set<String>> REVERSE_COL_NAMES = BasicMetaProperty.create("ReverseColNames", Set.class, PgIndex.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgIndex.class);
  BasicMetaProperty<Long> TABLESPACE_ID = BasicMetaProperty.create("TablespaceId", PropertyConverter.T_LONG, PgIndex.class);
  BasicMetaProperty<Boolean> UNIQUE = BasicMetaProperty.create("Unique", PropertyConverter.T_BOOLEAN, PgIndex.class);
  /**
   * Each reference pairs PgIndex as source with a target class: PgAccessMethod for the access
   * method and PgTablespace for the tablespace. These match the return types of the two nullable
   * getters.
   */
  BasicMetaReference<PgIndex, PgAccessMethod> ACCESS_METHOD_REF = BasicMetaReference.create("AccessMethod", PgAccessMethod.class, PgIndex.class);
  BasicMetaReference<PgIndex, PgTablespace> TABLESPACE_REF = BasicMetaReference.create("Tablespace", PgTablespace.class, PgIndex.class);
}
