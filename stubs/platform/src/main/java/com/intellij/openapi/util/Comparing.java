// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

public final class Comparing {
  private Comparing() {
  }

  public static boolean equal(CharSequence s1, CharSequence s2, boolean caseSensitive) {
    if (s1 == null || s2 == null) return s1 == s2;
    return caseSensitive ? s1.toString().contentEquals(s2) : s1.toString().equalsIgnoreCase(s2.toString());
  }
}
