/*
 * Reads the current catalog and schema of an HSQL session in a single query and builds a search
 * path of database then schema from them, or no path when either is missing.
 */
package com.intellij.database.dialects.hsql;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.DatabaseDialectHelper;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;

import java.sql.SQLException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class HsqlDialectHelper extends DatabaseDialectHelper {
  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system,
                                        @NotNull DatabaseConnection connection) throws SQLException {
    // Selecting from the one-row VALUES table yields exactly one row, and the unquoted aliases are
    // read back under the upper-case keys D and S.
    Map<String, Object> row =
      DbImplUtil.resultRowAsMap(connection, "select current_catalog d, current_schema s from (values (1))");
    String db = ObjectUtils.tryCast(row.get("D"), String.class);
    String schema = ObjectUtils.tryCast(row.get("S"), String.class);
    // A null, non-string or empty value for either part returns null rather than a partial path.
    return StringUtil.isEmpty(schema) || StringUtil.isEmpty(db) ? null : SearchPath.of(
      ObjectPath.create(db, ObjectKind.DATABASE).append(schema, ObjectKind.SCHEMA));
  }
}
