/*
 * Builds the search path for a Hive connection from the schema that the underlying remote JDBC
 * connection currently reports.
 */
package com.intellij.database.dialects.hive;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.DatabaseDialectHelper;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.remote.jdbc.RemoteConnection;
import com.intellij.database.remote.jdbc.helpers.JdbcNativeUtil;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.text.StringUtil;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HiveDialectHelper extends DatabaseDialectHelper {
  @Override
  public @Nullable SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) throws SQLException {
    RemoteConnection conn = connection.getRemoteConnection();
    // Reads the current schema through the remote connection's getSchema, so the path follows
    // whatever schema the session is actually using.
    String schema = JdbcNativeUtil.computeRemote(conn::getSchema);
    // A null or empty schema gives no search path at all rather than a path with a blank name;
    // otherwise the path holds that single schema.
    return StringUtil.isEmpty(schema) ? null : SearchPath.of(ObjectPath.create(schema, ObjectKind.SCHEMA));
  }
}
