// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util.registry;

/**
 * The host's registry of advanced settings. The stand-in reads each key from the system property
 * of the same name, so a run or test sets a key with -Dkey=value.
 */
public final class Registry {
  private Registry() {
  }

  public static boolean is(String key) {
    return Boolean.parseBoolean(System.getProperty(key));
  }

  public static int intValue(String key) {
    return Integer.getInteger(key, 0);
  }

  /** The key's value, or the default when its system property is not set. */
  public static boolean is(String key, boolean defaultValue) {
    String value = System.getProperty(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }
}
