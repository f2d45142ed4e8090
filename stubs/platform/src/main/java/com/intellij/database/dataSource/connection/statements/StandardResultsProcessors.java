// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource.connection.statements;

import com.intellij.database.remote.jdbc.RemoteResultSet;
import org.jetbrains.annotations.NotNull;

import java.sql.CallableStatement;
import java.sql.ResultSet;

public final class StandardResultsProcessors {
  @FunctionalInterface
  public interface ResultSetConsumer {
    void consume(@NotNull ResultSet resultSet) throws Exception;
  }

  /** The first column of the first row as a string, or null. */
  public static final ResultsProcessor<String> FIRST_STRING = statement -> {
    ResultSet rs = statement.getResultSet();
    return rs != null && rs.next() ? rs.getString(1) : null;
  };

  /** The current result set. */
  public static final ResultsProcessor<RemoteResultSet> RESULT_SET = statement -> {
    ResultSet rs = statement.getResultSet();
    return rs == null ? null : RemoteResultSet.wrap(rs);
  };

  private StandardResultsProcessors() {
  }

  /** The current update count, or the default when the current result is not one. */
  public static @NotNull ResultsProcessor<Integer> updateCount(int defaultValue) {
    return statement -> {
      int count = statement.getUpdateCount();
      return count == -1 ? defaultValue : count;
    };
  }

  /** The value of the call's out parameter at the index. */
  @SuppressWarnings("unchecked")
  public static <T> @NotNull ResultsProcessor<T> parameterRetriever(int index) {
    return statement -> (T)((CallableStatement)statement).getObject(index);
  }

  /** Hands the current result set to the consumer. */
  public static @NotNull ResultsProcessor<Void> results(@NotNull ResultSetConsumer consumer) {
    return statement -> {
      ResultSet rs = statement.getResultSet();
      if (rs != null) consumer.consume(RemoteResultSet.wrap(rs));
      return null;
    };
  }
}
