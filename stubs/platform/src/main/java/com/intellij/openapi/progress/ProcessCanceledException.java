// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.progress;

/** Thrown when the user or the host cancels a running computation. */
public class ProcessCanceledException extends RuntimeException {
  public ProcessCanceledException() {
  }

  public ProcessCanceledException(Throwable cause) {
    super(cause);
  }
}
