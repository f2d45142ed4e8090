// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

/** A PSI change that cannot be made. */
public class IncorrectOperationException extends RuntimeException {
  public IncorrectOperationException(String message) {
    super(message);
  }
}
