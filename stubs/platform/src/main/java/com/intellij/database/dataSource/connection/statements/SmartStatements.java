// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource.connection.statements;

import com.intellij.database.dataSource.DatabaseConnection;
import org.jetbrains.annotations.NotNull;

/** Statements on a connection. */
public final class SmartStatements {
  /** Whose statement it is: the user's or the tool's own. */
  public enum Source { USER, SYSTEM }

  private final DatabaseConnection myConnection;

  private SmartStatements(@NotNull DatabaseConnection connection) {
    myConnection = connection;
  }

  public static @NotNull SmartStatements poweredBy(@NotNull DatabaseConnection connection) {
    return new SmartStatements(connection);
  }

  public @NotNull SimpleSmartStatement simple() {
    return simple(Configuration.DEFAULT);
  }

  public @NotNull SimpleSmartStatement simple(@NotNull Configuration configuration) {
    return new SimpleSmartStatement(myConnection, configuration);
  }

  public @NotNull ParameterizedSmartStatement parameterized() {
    return new ParameterizedSmartStatement(myConnection);
  }

  public @NotNull CallableSmartStatement call() {
    return new CallableSmartStatement(myConnection);
  }
}
