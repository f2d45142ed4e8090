// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.progress;

public final class ProgressIndicatorProvider {
  private ProgressIndicatorProvider() {
  }

  /** The indicator of the task running on this thread, or null. */
  public static ProgressIndicator getGlobalProgressIndicator() {
    return ProgressManager.getInstance().getProgressIndicator();
  }
}
