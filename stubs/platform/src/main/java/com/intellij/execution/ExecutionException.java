// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution;

/** Something could not be run. */
public class ExecutionException extends Exception {
  public ExecutionException(String message) {
    super(message);
  }

  public ExecutionException(Throwable cause) {
    super(cause);
  }

  public ExecutionException(String message, Throwable cause) {
    super(message, cause);
  }
}
