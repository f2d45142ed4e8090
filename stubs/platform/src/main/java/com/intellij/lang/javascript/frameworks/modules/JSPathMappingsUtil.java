// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.openapi.util.Pair;

import java.util.List;

/** Matches module names against patterns, as TypeScript does: the matching pattern with the longest prefix wins. */
public final class JSPathMappingsUtil {
  private JSPathMappingsUtil() {
  }

  public static JSModulePattern createPatternForString(String pattern, boolean caseSensitive) {
    return new JSModulePattern(pattern);
  }

  /** The best matching pattern and what its wildcard stands for; null when none matches. */
  public static Pair<JSModulePattern, String> findMaxElementByPaths(String name, List<JSModulePattern> patterns) {
    Pair<JSModulePattern, String> best = null;
    for (JSModulePattern pattern : patterns) {
      String matched = pattern.match(name);
      if (matched != null && (best == null || pattern.getPrefixLength() > best.first.getPrefixLength())) best = Pair.create(pattern, matched);
    }
    return best;
  }
}
