// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.PrefixMatcher;

/** Matches fully qualified names with the given matcher, whether or not the name or the prefix has a leading backslash. */
public class PhpFqnPrefixMatcher extends PrefixMatcher {
  private final PrefixMatcher myOriginal;

  public PhpFqnPrefixMatcher(PrefixMatcher original) {
    super(original.getPrefix());
    myOriginal = original;
  }

  private static String trimLeadingSlash(String s) {
    return s.startsWith("\\") ? s.substring(1) : s;
  }

  @Override
  public boolean prefixMatches(String name) {
    return myOriginal.cloneWithPrefix(trimLeadingSlash(myPrefix)).prefixMatches(trimLeadingSlash(name));
  }

  @Override
  public PrefixMatcher cloneWithPrefix(String prefix) {
    return new PhpFqnPrefixMatcher(myOriginal.cloneWithPrefix(prefix));
  }
}
