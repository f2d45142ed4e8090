// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource.connection.statements;

import org.jetbrains.annotations.NotNull;

import java.sql.SQLException;
import java.sql.Statement;

/** The results of an executed statement, one after another: a result set or an update count each. */
public class ClosableResultsProducer implements AutoCloseable {
  private final Statement myStatement;
  private final boolean myHasResultSet;
  private boolean myStarted;

  ClosableResultsProducer(@NotNull Statement statement, boolean hasResultSet) {
    myStatement = statement;
    myHasResultSet = hasResultSet;
  }

  /** Moves to the next result; false when there is none. */
  public boolean advance() throws SQLException {
    if (!myStarted) {
      myStarted = true;
      return myHasResultSet || myStatement.getUpdateCount() != -1;
    }
    return myStatement.getMoreResults() || myStatement.getUpdateCount() != -1;
  }

  public <T> T processCurrent(@NotNull ResultsProcessor<T> processor) throws Exception {
    return processor.process(myStatement);
  }

  /** Ends the reading; the statement stays open for the one that runs it again. */
  @Override
  public void close() {
  }
}
