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

  /** Runs the process with a cancellable indicator (the stand-in host shows no dialog); false when it was cancelled. */
  public boolean runProcessWithProgressSynchronously(Runnable process, String title, boolean canBeCanceled, com.intellij.openapi.project.Project project) {
    boolean[] canceled = new boolean[1];
    ProgressIndicator indicator = new ProgressIndicator() {
      @Override public void cancel() { canceled[0] = true; }
      @Override public boolean isCanceled() { return canceled[0]; }
    };
    try {
      runProcess(process, indicator);
    }
    catch (ProcessCanceledException e) {
      return false;
    }
    return !canceled[0];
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

  /** Throws when the task running in this thread was cancelled. */
  public static void checkCanceled() {
    ProgressIndicator indicator = getInstance().getProgressIndicator();
    if (indicator != null && indicator.isCanceled()) throw new ProcessCanceledException();
  }

  /** Runs the task (the stand-in host runs background tasks at once too). */
  public void run(Task task) {
    task.queue();
  }
}
