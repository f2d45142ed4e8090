// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource.connection.statements;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.connection.Either;
import org.jetbrains.annotations.NotNull;

import java.sql.Statement;

/** Runs SQL text as it is. */
public class SimpleSmartStatement {
  private final DatabaseConnection myConnection;
  private final Configuration myConfiguration;

  SimpleSmartStatement(@NotNull DatabaseConnection connection, @NotNull Configuration configuration) {
    myConnection = connection;
    myConfiguration = configuration;
  }

  /** The same statement, with failures reported to the user (the stand-in reports every failure by its result). */
  public @NotNull SimpleSmartStatement noisy() {
    return this;
  }

  /** The same statement, with failures kept from the user. */
  public @NotNull SimpleSmartStatement quiet() {
    return this;
  }

  /** The same statement, run for no results. */
  public @NotNull SimpleSmartStatement barren() {
    return this;
  }

  public <T> @NotNull Either<StagedException, T> execute(@NotNull String sql, @NotNull StandardExecutionMode mode,
                                                         @NotNull ResultsProcessor<T> processor) {
    try (Statement statement = myConnection.getRemoteConnection().createStatement()) {
      statement.execute(sql);
      return Either.right(processor.process(statement));
    }
    catch (Exception e) {
      return Either.left(new StagedException(e));
    }
  }

  public @NotNull Either<StagedException, Integer> execute(@NotNull String sql) {
    return execute(sql, StandardExecutionMode.UPDATE, Statement::getUpdateCount);
  }
}
