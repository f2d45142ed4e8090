// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

/** The environment the IDE was started with; the stand-in reads the process environment. */
public final class EnvironmentUtil {
  private EnvironmentUtil() {
  }

  public static String getValue(String name) {
    return System.getenv(name);
  }
}
