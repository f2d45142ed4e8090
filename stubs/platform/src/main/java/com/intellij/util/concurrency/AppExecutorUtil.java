// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppExecutorUtil {
  private static final ExecutorService ourService = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "ApplicationImpl pooled thread");
    thread.setDaemon(true);
    return thread;
  });

  private AppExecutorUtil() {
  }

  /** The application's shared pool of background threads. */
  public static ExecutorService getAppExecutorService() {
    return ourService;
  }

  private static final java.util.concurrent.ScheduledExecutorService ourScheduledService =
    Executors.newSingleThreadScheduledExecutor(r -> {
      Thread thread = new Thread(r, "ApplicationImpl scheduled thread");
      thread.setDaemon(true);
      return thread;
    });

  /** The application's service that runs tasks after a delay. */
  public static java.util.concurrent.ScheduledExecutorService getAppScheduledExecutorService() {
    return ourScheduledService;
  }
}
