/*
 * Tells the database tooling how to treat SQLite: its engine id, display name, JDBC type names and
 * how to fetch a table's definition. The constructor gives the base dialect a type helper that
 * folds each JDBC type code into one of five SQLite names. sqlTableDefinition builds a query whose
 * one result column is the CREATE text that SQLite keeps in sqlite_master.
 */
package com.intellij.database.dialects.sqlite;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.DasObject;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.openapi.util.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Types;

/** SQLite dialect: a table's definition is the CREATE statement the database keeps in {@code sqlite_master}. */
public class SqliteDialect extends AbstractDatabaseDialect {
  public SqliteDialect() {
    super(new TypeHelper() {
      @Override
      public @Nullable String getTypeName(int jdbcType, int length, int precision, int scale) {
        // Length, precision and scale are ignored, so DECIMAL(10,2) gives NUMERIC. Any unlisted
        // code, such as VARCHAR or DATE, falls to TEXT.
        return switch (jdbcType) {
          case Types.BIT, Types.BOOLEAN, Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT -> "INTEGER";
          case Types.REAL, Types.FLOAT, Types.DOUBLE -> "REAL";
          case Types.NUMERIC, Types.DECIMAL -> "NUMERIC";
          case Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB -> "BLOB";
          default -> "TEXT";
        };
      }
    });
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.SQLITE;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "SQLite";
  }

  @Override
  public boolean supportsTableDefinition() {
    return true;
  }

  @Override
  public @NotNull Pair<String, DbImplUtilCore.ConcatenationProps> sqlTableDefinition(@NotNull DasObject element) {
    // The table name goes into a quoted literal only after DbImplUtil.escapeStr has processed it.
    return Pair.create("SELECT sql FROM sqlite_master WHERE type = 'table' AND name = '" + DbImplUtil.escapeStr(element.getName()) + "'",
                       DbImplUtilCore.ConcatenationProps.NO_CONCAT);
  }
}
