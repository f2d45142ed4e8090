// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.text;

import gnu.trove.TObjectHashingStrategy;

/** Compares strings ignoring case, for Trove's sets and maps. */
public final class CaseInsensitiveStringHashingStrategy implements TObjectHashingStrategy<String> {
  public static final CaseInsensitiveStringHashingStrategy INSTANCE = new CaseInsensitiveStringHashingStrategy();

  @Override
  public int computeHashCode(String s) {
    return s == null ? 0 : com.intellij.openapi.util.text.StringUtil.toLowerCase(s).hashCode();
  }

  @Override
  public boolean equals(String s1, String s2) {
    return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
  }
}
