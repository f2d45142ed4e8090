// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource.connection.statements;

import com.intellij.database.dataSource.DatabaseConnection;
import org.jetbrains.annotations.NotNull;

/** Makes prepared statements. */
public class ParameterizedSmartStatement {
  private final DatabaseConnection myConnection;

  ParameterizedSmartStatement(@NotNull DatabaseConnection connection) {
    myConnection = connection;
  }

  public @NotNull ReusableSmartStatement<ParameterizedStatementDecoration> reuse(@NotNull String sql) {
    return new ReusableSmartStatement<>(myConnection, sql);
  }
}
