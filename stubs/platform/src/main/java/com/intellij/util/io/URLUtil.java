// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.io;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class URLUtil {
  private URLUtil() {
  }

  /** The text with its %-escapes decoded (UTF-8); a + stays a +. */
  public static String decode(String text) {
    return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
  }
}
