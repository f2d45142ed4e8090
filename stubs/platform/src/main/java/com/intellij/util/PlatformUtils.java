// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

/** Tells which product flavour of the host runs, by the platform prefix system property (WEB_PREFIX: the web-development flavour). */
public final class PlatformUtils {
  public static final String PLATFORM_PREFIX_KEY = "host.platform.prefix";
  public static final String WEB_PREFIX = "Web";

  private PlatformUtils() {
  }

  public static String getPlatformPrefix() {
    // Unset, this gives "" where the platform gives "idea".
    return System.getProperty(PLATFORM_PREFIX_KEY, "");
  }

  public static boolean isWebStorm() {
    return WEB_PREFIX.equals(getPlatformPrefix());
  }
}
