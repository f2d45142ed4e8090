// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.remote.jdbc.helpers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.SQLException;

/** Calls on a remote driver object. */
public final class JdbcNativeUtil {
  @FunctionalInterface
  public interface RemoteComputable<T> {
    T compute() throws Exception;
  }

  private JdbcNativeUtil() {
  }

  /** The call's result; its failure comes back as an SQLException. */
  public static <T> T computeRemote(@NotNull RemoteComputable<T> computable) throws SQLException {
    try {
      return computable.compute();
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new SQLException(e.getMessage(), e);
    }
  }

  /** The call's result, or null when it fails. */
  public static <T> @Nullable T computeSafe(@NotNull RemoteComputable<T> computable) {
    try {
      return computable.compute();
    }
    catch (Exception e) {
      return null;
    }
  }
}
