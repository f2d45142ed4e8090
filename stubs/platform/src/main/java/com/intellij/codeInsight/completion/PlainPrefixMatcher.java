// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.completion;

/** Matches names that start with the prefix, ignoring case. */
public class PlainPrefixMatcher extends PrefixMatcher {
  public PlainPrefixMatcher(String prefix) {
    super(prefix);
  }

  @Override
  public boolean prefixMatches(String name) {
    return name.regionMatches(true, 0, myPrefix, 0, myPrefix.length());
  }

  @Override
  public PrefixMatcher cloneWithPrefix(String prefix) {
    return new PlainPrefixMatcher(prefix);
  }
}
