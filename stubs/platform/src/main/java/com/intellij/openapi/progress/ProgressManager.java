// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.progress;

/** Knows the progress indicator of the task running in the current thread. */
public class ProgressManager {
  private static final ProgressManager ourInstance = new ProgressManager();
  private final ThreadLocal<ProgressIndicator> myIndicator = new ThreadLocal<>();

  public static ProgressManager getInstance() {
    return ourInstance;
  }

  public ProgressIndicator getProgressIndicator() {
    return myIndicator.get();
  }

  /** Runs the process in this thread under the indicator. */
  public void runProcess(Runnable process, ProgressIndicator indicator) {
    ProgressIndicator old = myIndicator.get();
    myIndicator.set(indicator);
    try {
      process.run();
    }
    finally {
      myIndicator.set(old);
    }
  }
}
