/*
 * Holds the Class objects of the two SQLite enum property types as constants. The private
 * constructor stops anyone from making an instance.
 */
package com.intellij.database.dialects.sqlite.model.properties;

/** The property types of SQLite models. */
public final class SqlitePropertyConverter {
  public static final Class<SqliteOnConflictAlgorithm> T_SQLITE_ON_CONFLICT_ALGORITHM = SqliteOnConflictAlgorithm.class;
  public static final Class<SqliteGeneratedColumnKind> T_SQLITE_GENERATED_COLUMN_KIND = SqliteGeneratedColumnKind.class;

  private SqlitePropertyConverter() {
  }
}
