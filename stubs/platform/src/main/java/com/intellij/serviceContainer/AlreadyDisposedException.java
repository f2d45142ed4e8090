// Stand-in of the host's API, written from this project's callers.
package com.intellij.serviceContainer;

import java.util.concurrent.CancellationException;

/** Thrown when a component is used after it was disposed. */
public class AlreadyDisposedException extends CancellationException {
  public AlreadyDisposedException(String message) {
    super(message);
  }
}
