// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util.io;

public final class OSAgnosticPathUtil {
  private OSAgnosticPathUtil() {
  }

  /** Absolute on any OS: "/x", "\\x", "C:/x" or "C:\\x". */
  public static boolean isAbsolute(String path) {
    if (path.startsWith("/") || path.startsWith("\\")) return true;
    return path.length() > 2 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':' &&
           (path.charAt(2) == '/' || path.charAt(2) == '\\');
  }
}
