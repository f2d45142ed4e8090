// Stand-in of the host's API, written from this project's callers: the host opens connections in a driver process;
// the stand-in's connection holds an open JDBC connection to the data source.
package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.remote.jdbc.RemoteConnection;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class DatabaseConnection {
  private final LocalDataSource myDataSource;
  private final RemoteConnection myConnection;

  public DatabaseConnection(@NotNull LocalDataSource dataSource, @NotNull Connection connection) {
    myDataSource = dataSource;
    myConnection = RemoteConnection.wrap(connection);
  }

  public @NotNull Dbms getDbms() {
    return myDataSource.getDbms();
  }

  public @NotNull RemoteConnection getRemoteConnection() {
    return myConnection;
  }

  public @NotNull DatabaseConnectionPoint getConnectionPoint() {
    return () -> myDataSource;
  }

  /** What the driver tells of the server and its catalog. */
  public @NotNull DatabaseMetaData getRemoteMetaData() throws SQLException {
    return myConnection.getMetaData();
  }

  /** The server's version, as its driver reports it. */
  public @NotNull Version getVersion() {
    try {
      DatabaseMetaData metaData = myConnection.getMetaData();
      return Version.of(metaData.getDatabaseMajorVersion(), metaData.getDatabaseMinorVersion());
    }
    catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }
}
