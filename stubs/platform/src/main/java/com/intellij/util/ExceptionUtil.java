// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class ExceptionUtil {
  private ExceptionUtil() {
  }

  /** The last of the throwable's causes (the throwable itself when it has none). */
  public static @NotNull Throwable getRootCause(@NotNull Throwable e) {
    while (e.getCause() != null && e.getCause() != e) e = e.getCause();
    return e;
  }
}
