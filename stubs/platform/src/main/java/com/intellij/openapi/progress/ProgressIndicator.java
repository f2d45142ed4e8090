// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.progress;

/** The progress of a running task, which the user may cancel. */
public interface ProgressIndicator {
  void cancel();

  boolean isCanceled();

  /** Whether the progress shows no fraction; indicators that draw nothing ignore it. */
  default void setIndeterminate(boolean indeterminate) {
  }
}
