// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

import com.intellij.openapi.diagnostic.Logger;

/** Checks that cached computations give the same result each time; with logging on, they trace their inputs. */
public final class IdempotenceChecker {
  private static final Logger LOG = Logger.getInstance(IdempotenceChecker.class);

  private IdempotenceChecker() {
  }

  /** Logging is on when the system property {@code idea.log.idempotence} is true. */
  public static boolean isLoggingEnabled() {
    return Boolean.getBoolean("idea.log.idempotence");
  }

  public static void logTrace(String message) {
    if (isLoggingEnabled()) LOG.info(message);
  }
}
