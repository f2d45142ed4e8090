// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang;

public final class PhpLangUtil {
  private PhpLangUtil() {
  }

  /** The fully qualified name as shown to the user: without the leading backslash. */
  public static String toPresentableFQN(String fqn) {
    return fqn != null && fqn.startsWith("\\") ? fqn.substring(1) : fqn;
  }
}
