// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource.connection.statements;

import org.jetbrains.annotations.NotNull;

/** A statement's failure, with the exception the driver gave. */
public class StagedException extends Exception {
  public StagedException(@NotNull Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
