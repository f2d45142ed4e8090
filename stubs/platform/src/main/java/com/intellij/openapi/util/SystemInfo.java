// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

import java.util.Locale;

/** Facts about the operating system this runs on. */
public final class SystemInfo {
  public static final String OS_NAME = System.getProperty("os.name", "");
  public static final boolean isMac = OS_NAME.toLowerCase(Locale.ROOT).startsWith("mac");
  public static final boolean isWindows = OS_NAME.toLowerCase(Locale.ROOT).startsWith("windows");

  private SystemInfo() {
  }
}
