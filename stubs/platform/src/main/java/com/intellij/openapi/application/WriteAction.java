// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;

public final class WriteAction {
  private WriteAction() {
  }

  /** Computes under the application's write action (the stand-in application runs it at once). */
  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    Object[] result = new Object[1];
    Throwable[] error = new Throwable[1];
    ApplicationManager.getApplication().runWriteAction(() -> {
      try {
        result[0] = action.compute();
      }
      catch (Throwable e) {
        error[0] = e;
      }
    });
    if (error[0] != null) throw WriteAction.<E>rethrow(error[0]);
    @SuppressWarnings("unchecked") T t = (T)result[0];
    return t;
  }

  @SuppressWarnings("unchecked")
  private static <E extends Throwable> E rethrow(Throwable e) throws E {
    throw (E)e;
  }

  /** Computes under the write action, waiting for it: the stand-in application runs it at once. */
  public static <T, E extends Throwable> T computeAndWait(ThrowableComputable<T, E> action) throws E {
    // Runs on the calling thread here; the platform switches to the UI thread.
    return compute(action);
  }

  public static <E extends Throwable> void runAndWait(com.intellij.util.ThrowableRunnable<E> action) throws E {
    run(action);
  }

  public static <E extends Throwable> void run(com.intellij.util.ThrowableRunnable<E> action) throws E {
    compute(() -> {
      action.run();
      return null;
    });
  }
}
