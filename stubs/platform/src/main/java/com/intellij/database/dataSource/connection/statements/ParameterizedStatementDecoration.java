// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource.connection.statements;

import org.jetbrains.annotations.NotNull;

/** The parameters a prepared statement runs with. */
public class ParameterizedStatementDecoration {
  final StatementParameters parameters;

  ParameterizedStatementDecoration(@NotNull StatementParameters parameters) {
    this.parameters = parameters;
  }
}
