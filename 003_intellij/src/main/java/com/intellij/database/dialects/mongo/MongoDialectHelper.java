/*
 * Reads the current database of a MongoDB connection from the schema that the remote JDBC
 * connection reports, and makes it a search path with a single schema element.
 */
package com.intellij.database.dialects.mongo;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.DatabaseDialectHelper;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.remote.jdbc.RemoteConnection;
import com.intellij.database.remote.jdbc.helpers.JdbcNativeUtil;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

public class MongoDialectHelper extends DatabaseDialectHelper {
  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) {
    RemoteConnection remote = connection.getRemoteConnection();
    // The schema read here stands for the current database.
    String db = JdbcNativeUtil.computeSafe(remote::getSchema);
    // A null result gives no search path, while any other value, empty included, becomes the one
    // schema element.
    return db == null ? null : SearchPath.of(ObjectPath.create(StringUtil.notNullize(db), ObjectKind.SCHEMA));
  }
}
