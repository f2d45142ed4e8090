// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;

public final class ReadAction {
  private ReadAction() {
  }

  /** Computes under the application's read action (the stand-in application runs it at once). */
  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    Object[] result = new Object[1];
    Throwable[] error = new Throwable[1];
    ApplicationManager.getApplication().runReadAction(() -> {
      try {
        result[0] = action.compute();
      }
      catch (Throwable e) {
        error[0] = e;
      }
    });
    if (error[0] != null) throw ReadAction.<E>rethrow(error[0]);
    @SuppressWarnings("unchecked") T t = (T)result[0];
    return t;
  }

  /** A read action to run in the background, see {@link NonBlockingReadAction#submit}. */
  public static <T> NonBlockingReadAction<T> nonBlocking(java.util.concurrent.Callable<? extends T> task) {
    return new NonBlockingReadAction<>(task);
  }

  @SuppressWarnings("unchecked")
  private static <E extends Throwable> E rethrow(Throwable e) throws E {
    throw (E)e;
  }

  public static <E extends Throwable> void run(com.intellij.util.ThrowableRunnable<E> action) throws E {
    compute(() -> {
      action.run();
      return null;
    });
  }
}
