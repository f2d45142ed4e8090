// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource.connection.statements;

import org.jetbrains.annotations.NotNull;

/** A call and its parameters. */
public class CallableStatementData {
  final String sql;
  final StatementParameters parameters;

  CallableStatementData(@NotNull String sql, @NotNull StatementParameters parameters) {
    this.sql = sql;
    this.parameters = parameters;
  }
}
