// Stand-in of the host's API, written from this project's callers.
package com.intellij.patterns;

public class StandardPatterns {
  public static StringPattern string() {
    return new StringPattern();
  }
}
