// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.frameworks.modules;

/** A module name pattern with at most one wildcard, {@code prefix*suffix}, as wildcard module declarations and path mappings write. */
public final class JSModulePattern {
  private final String myPattern;
  private final String myPrefix;
  private final String mySuffix;
  private final boolean myHasWildcard;

  public JSModulePattern(String pattern) {
    myPattern = pattern;
    int star = pattern.indexOf('*');
    myHasWildcard = star >= 0;
    myPrefix = myHasWildcard ? pattern.substring(0, star) : pattern;
    mySuffix = myHasWildcard ? pattern.substring(star + 1) : "";
  }

  public String getPattern() {
    return myPattern;
  }

  /** The part of the name the wildcard stands for; null when the name does not match. */
  public String match(String name) {
    if (!myHasWildcard) return name.equals(myPattern) ? "" : null;
    if (name.length() < myPrefix.length() + mySuffix.length() || !name.startsWith(myPrefix) || !name.endsWith(mySuffix)) return null;
    return name.substring(myPrefix.length(), name.length() - mySuffix.length());
  }

  /** How specific the pattern is: the length of its prefix. */
  public int getPrefixLength() {
    return myPrefix.length();
  }
}
