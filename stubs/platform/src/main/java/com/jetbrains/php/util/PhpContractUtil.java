// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.util;

/** Checks of the arguments given to the plug-in's API. */
public final class PhpContractUtil {
  private PhpContractUtil() {
  }

  /** A fully qualified name starts with a backslash. */
  public static void assertFqn(String name) {
    if (name == null || !name.startsWith("\\")) throw new IllegalArgumentException("Not a fully qualified name: " + name);
  }

  /** A name with no qualifier has no backslash. */
  public static void assertNoQualifier(String name) {
    if (name != null && name.contains("\\")) throw new IllegalArgumentException("Qualified name: " + name);
  }
}
