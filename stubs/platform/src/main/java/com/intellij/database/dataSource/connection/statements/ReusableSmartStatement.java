// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource.connection.statements;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.connection.Either;
import org.jetbrains.annotations.NotNull;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** A prepared statement, prepared on its first run and run again with new parameters until closed. */
public class ReusableSmartStatement<D extends ParameterizedStatementDecoration> implements AutoCloseable {
  private final DatabaseConnection myConnection;
  private final String mySql;
  private PreparedStatement myStatement;

  ReusableSmartStatement(@NotNull DatabaseConnection connection, @NotNull String sql) {
    myConnection = connection;
    mySql = sql;
  }

  private PreparedStatement prepared(@NotNull D decoration) throws SQLException {
    if (myStatement == null) myStatement = myConnection.getRemoteConnection().prepareStatement(mySql);
    decoration.parameters.bind(myStatement);
    return myStatement;
  }

  /** The same statement, with its failures reported to the user (the stand-in reports every failure by its result). */
  public @NotNull ReusableSmartStatement<D> noisy() {
    return this;
  }

  public <T> @NotNull Either<StagedException, T> execute(@NotNull D decoration, @NotNull ResultsProcessor<T> processor) {
    try {
      PreparedStatement statement = prepared(decoration);
      statement.execute();
      return Either.right(processor.process(statement));
    }
    catch (Exception e) {
      return Either.left(new StagedException(e));
    }
  }

  /** Runs the statement; its results are read from the producer, which leaves the statement open for the next run. */
  public @NotNull ClosableResultsProducer execute(@NotNull D decoration, @NotNull StandardExecutionMode mode) throws SQLException {
    PreparedStatement statement = prepared(decoration);
    return new ClosableResultsProducer(statement, statement.execute());
  }

  /** Closes the statement; a failure to close is of no further use to the caller and is dropped. */
  @Override
  public void close() {
    try {
      if (myStatement != null) myStatement.close();
    }
    catch (SQLException ignored) {
    }
  }
}
