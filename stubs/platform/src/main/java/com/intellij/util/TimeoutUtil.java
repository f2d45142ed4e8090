// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

import java.util.concurrent.TimeUnit;

public final class TimeoutUtil {
  private TimeoutUtil() {
  }

  /** Milliseconds since the given {@link System#nanoTime()}. */
  public static long getDurationMillis(long startNanoTime) {
    return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanoTime);
  }
}
