package com.intellij.docker.agent;

/**
 * A Docker task that failed, with a message for the user.
 */
public class ApiTaskException extends RuntimeException {
  public ApiTaskException(String message) {
    super(message);
  }

  /**
   * Keeps the underlying failure as the cause, while the message alone is what the user sees.
   */
  public ApiTaskException(String message, Throwable cause) {
    super(message, cause);
  }
}
