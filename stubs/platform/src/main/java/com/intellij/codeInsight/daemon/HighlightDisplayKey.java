// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.daemon;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The key of an inspection in a profile: its short name, one key per name. */
public final class HighlightDisplayKey {
  private static final Map<String, HighlightDisplayKey> KEYS = new ConcurrentHashMap<>();

  private final String myShortName;

  private HighlightDisplayKey(String shortName) {
    myShortName = shortName;
  }

  /**
   * Any name gets a key here, unlike the platform, which returns null for a name never registered.
   */
  public static HighlightDisplayKey find(String shortName) {
    return shortName == null ? null : KEYS.computeIfAbsent(shortName, HighlightDisplayKey::new);
  }

  @Override
  public String toString() {
    return myShortName;
  }
}
