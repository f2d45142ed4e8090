// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

public final class BitUtil {
  private BitUtil() {
  }

  public static boolean isSet(int value, int mask) {
    // Any mask is taken here. The host asserts that the mask has exactly one bit set.
    return (value & mask) == mask;
  }
}
