// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource.connection.statements;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.connection.Either;
import org.jetbrains.annotations.NotNull;

import java.sql.CallableStatement;

/** Calls a stored procedure. */
public class CallableSmartStatement {
  private final DatabaseConnection myConnection;

  CallableSmartStatement(@NotNull DatabaseConnection connection) {
    myConnection = connection;
  }

  public <T> @NotNull Either<StagedException, T> execute(@NotNull CallableStatementData data, @NotNull StandardExecutionMode mode,
                                                         @NotNull ResultsProcessor<T> processor) {
    try (CallableStatement statement = myConnection.getRemoteConnection().prepareCall(data.sql)) {
      data.parameters.bind(statement);
      statement.execute();
      return Either.right(processor.process(statement));
    }
    catch (Exception e) {
      return Either.left(new StagedException(e));
    }
  }
}
