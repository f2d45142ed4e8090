// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;

import java.sql.SQLException;

/** Texts of driver errors. */
public final class JdbcUtil {
  private JdbcUtil() {
  }

  /** The error's message, or its class name when it has none. */
  public static @NotNull String getMessage(@NotNull Throwable t) {
    String message = t.getMessage();
    return message == null || message.isEmpty() ? t.getClass().getName() : message;
  }

  /** What goes before an SQL error's message: {@code [SQLSTATE][code] }; empty for another error. */
  public static @NotNull String getMessagePrefix(@NotNull Throwable t) {
    if (!(t instanceof SQLException e)) return "";
    String state = e.getSQLState();
    return (state == null ? "" : "[" + state + "]") + (e.getErrorCode() == 0 ? "" : "[" + e.getErrorCode() + "]") +
           (state == null && e.getErrorCode() == 0 ? "" : " ");
  }
}
