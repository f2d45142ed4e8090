/*
 * Describes a column of a SQLite table in the object model, adding collation, the on-null conflict
 * algorithm and the generated-column kind. The parent, table and major object all resolve to the
 * same getParent result. The three static meta properties tie each attribute to a name and a
 * converter so it can be stored and read generically.
 */
package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.dialects.sqlite.model.properties.SqliteGeneratedColumnKind;
import com.intellij.database.dialects.sqlite.model.properties.SqliteOnConflictAlgorithm;
import com.intellij.database.dialects.sqlite.model.properties.SqlitePropertyConverter;
import com.intellij.database.model.basic.BasicModTableColumn;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SqliteTableColumn extends BasicModTableColumn, SqliteLikeColumn {
  @Override
  default @Nullable SqliteTable getTable() {
    return getParent();
  }

  @Override
  @Nullable SqliteTable getParent();

  @Override
  default @Nullable SqliteTable getMajorObject() {
    return getTable();
  }

  @Override
  default @Nullable PositioningNamingFamily<? extends @NotNull SqliteTableColumn> getParentFamily() {
    return null;
  }

  @Override
  @Nullable SqliteSchema getSchema();

  @Nullable String getCollation();

  @Nullable SqliteOnConflictAlgorithm getOnNullConflict();

  /**
   * Unlike collation and the conflict algorithm, the generated kind is declared non-null on both
   * its getter and its setter.
   */
  @NotNull SqliteGeneratedColumnKind getGeneratedKind();

  void setCollation(@Nullable String collation);

  void setOnNullConflict(@Nullable SqliteOnConflictAlgorithm conflictActionDetails);

  void setGeneratedKind(@NotNull SqliteGeneratedColumnKind generatedKind);


  BasicMetaProperty<String> COLLATION = BasicMetaProperty.create("Collation", PropertyConverter.T_STRING, SqliteTableColumn.class);
  BasicMetaProperty<SqliteOnConflictAlgorithm> ON_NULL_CONFLICT = BasicMetaProperty.create("OnNullConflict", SqlitePropertyConverter.T_SQLITE_ON_CONFLICT_ALGORITHM, SqliteTableColumn.class);
  BasicMetaProperty<SqliteGeneratedColumnKind> GENERATED_KIND = BasicMetaProperty.create("GeneratedKind", SqlitePropertyConverter.T_SQLITE_GENERATED_COLUMN_KIND, SqliteTableColumn.class);
}
