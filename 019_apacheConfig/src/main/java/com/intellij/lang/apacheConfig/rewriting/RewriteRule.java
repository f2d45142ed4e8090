package com.intellij.lang.apacheConfig.rewriting;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One RewriteRule of an .htaccess file: a regular expression tried on the URL path and the substitution that
 * replaces the URL when it matches.
 */
public class RewriteRule {
  private final Pattern myPattern;
  private final boolean myNegated;
  private final String mySubstitution;

  /**
   * A pattern starting with "!" applies when the expression does not match; the NC flag ("[NC]", "[L,NC]")
   * ignores case.
   */
  public RewriteRule(String pattern, String substitution, String flags) {
    myNegated = pattern.startsWith("!");
    boolean noCase = flags != null && flags.toUpperCase().matches("\\[?(.*,)?\\s*(NC|NOCASE)\\s*(,.*)?]?");
    myPattern = Pattern.compile(myNegated ? pattern.substring(1) : pattern, noCase ? Pattern.CASE_INSENSITIVE : 0);
    mySubstitution = substitution;
  }

  /**
   * As in a per-directory context, the pattern is tried on the path without its leading slash, query and anchor.
   */
  public boolean canBeApplied(String url) {
    return myPattern.matcher(path(url)).find() != myNegated;
  }

  /**
   * The substitution with $0..$9 replaced by the groups of the match; "-" keeps the URL as it is.
   */
  public String apply(String url) {
    if (mySubstitution.equals("-")) return url;
    Matcher matcher = myPattern.matcher(path(url));
    boolean found = !myNegated && matcher.find();
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < mySubstitution.length(); i++) {
      char c = mySubstitution.charAt(i);
      if (c == '$' && i + 1 < mySubstitution.length() && Character.isDigit(mySubstitution.charAt(i + 1))) {
        int group = mySubstitution.charAt(++i) - '0';
        String value = found && group <= matcher.groupCount() ? matcher.group(group) : null;
        if (value != null) result.append(value);
      }
      else {
        result.append(c);
      }
    }
    return result.toString();
  }

  private static String path(String url) {
    int end = url.length();
    for (char c : new char[]{'?', '#'}) {
      int index = url.indexOf(c);
      if (index >= 0) end = Math.min(end, index);
    }
    String path = url.substring(0, end);
    return path.startsWith("/") ? path.substring(1) : path;
  }
}
