package com.intellij.httpClient.http.request.run;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;

import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the HTTP client's own changes of files (history log, response files) while counting them, so that listeners can
 * tell those changes from the user's.
 */
public final class HttpRequestUpdateManager {
  /**
   * A counter rather than a flag, so nested or concurrent updates keep isUpdating true until the
   * last one ends.
   */
  private static final AtomicInteger ourRunning = new AtomicInteger();

  private HttpRequestUpdateManager() {
  }

  /** True while an update of the HTTP client runs. */
  public static boolean isUpdating() {
    return ourRunning.get() > 0;
  }

  public static void runUpdateAwareAction(@NotNull Project project, @NotNull Runnable action) {
    // Null, because a Runnable throws no checked exception.
    computeUpdateAwareAction(project, null, () -> {
      action.run();
      return null;
    });
  }

  /** {@code exceptionClass} names the checked exception that {@code action} may throw, null for none. */
  public static <T, E extends Throwable> T computeUpdateAwareAction(@NotNull Project project, @Nullable Class<E> exceptionClass,
                                                                    @NotNull ThrowableComputable<T, E> action) throws E {
    ourRunning.incrementAndGet();
    try {
      return action.compute();
    }
    finally {
      // In finally, so an action that throws does not leave the count raised.
      ourRunning.decrementAndGet();
    }
  }
}
