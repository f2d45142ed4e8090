package com.intellij.lang.apacheConfig.rewriting;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One RewriteRule of an .htaccess file: a regular expression tried on the URL path, the RewriteCond conditions before
 * it, and the substitution that replaces the URL when both hold.
 */
public class RewriteRule {
  private final Pattern myPattern;
  private final boolean myNegated;
  private final String mySubstitution;
  private final List<RewriteCond> myConditions;

  /**
   * A pattern starting with "!" applies when the expression does not match; the NC flag ("[NC]", "[L,NC]")
   * ignores case.
   */
  public RewriteRule(String pattern, String substitution, String flags, List<RewriteCond> conditions) {
    myNegated = pattern.startsWith("!");
    boolean noCase = RewriteCond.hasFlag(flags, "NC|NOCASE");
    myPattern = Pattern.compile(myNegated ? pattern.substring(1) : pattern, noCase ? Pattern.CASE_INSENSITIVE : 0);
    mySubstitution = substitution;
    myConditions = conditions;
  }

  /**
   * As in a per-directory context, the pattern is tried on the path without its leading slash, query and anchor; then
   * the conditions are tried.
   */
  public boolean canBeApplied(String url) {
    Matcher matcher = myPattern.matcher(path(url));
    // The pattern passes when it matches and the rule is not negated, or when it fails and the
    // rule is negated. A negated rule hands no matcher to the conditions, since a failed match has
    // no groups. A non-null result means the conditions hold.
    return matcher.find() != myNegated && RewriteCond.check(myConditions, url, myNegated ? null : matcher) != null;
  }

  /**
   * The substitution with $0..$9 replaced by the groups of the match and %0..%9 by those of the last condition that
   * matched; "-" keeps the URL as it is.
   */
  public String apply(String url) {
    if (mySubstitution.equals("-")) return url;
    Matcher matcher = myPattern.matcher(path(url));
    // A negated rule never has groups, so its $n references expand to nothing.
    boolean found = !myNegated && matcher.find();
    List<String> conditionGroups = RewriteCond.check(myConditions, url, found ? matcher : null);
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < mySubstitution.length(); i++) {
      char c = mySubstitution.charAt(i);
      if (c == '$' && i + 1 < mySubstitution.length() && Character.isDigit(mySubstitution.charAt(i + 1))) {
        // Only one digit is read, so "$12" is group 1 followed by a literal 2.
        int group = mySubstitution.charAt(++i) - '0';
        // A group past the last one, or one that took no part in the match, adds nothing. For
        // example, "show/$1/$2" on "item/7" with one group gives "show/7/".
        String value = found && group <= matcher.groupCount() ? matcher.group(group) : null;
        if (value != null) result.append(value);
      }
      else if (c == '%' && i + 1 < mySubstitution.length() && Character.isDigit(mySubstitution.charAt(i + 1))) {
        int group = mySubstitution.charAt(++i) - '0';
        // Condition groups count from %0. When the conditions gave no list, %n adds nothing.
        String value = conditionGroups != null && group < conditionGroups.size() ? conditionGroups.get(group) : null;
        if (value != null) result.append(value);
      }
      else {
        result.append(c);
      }
    }
    return result.toString();
  }

  /**
   * Cuts at whichever of '?' and '#' comes first, then drops one leading slash. For example,
   * "/item/12?x=1#top" gives "item/12".
   */
  static String path(String url) {
    int end = url.length();
    for (char c : new char[]{'?', '#'}) {
      int index = url.indexOf(c);
      if (index >= 0) end = Math.min(end, index);
    }
    String path = url.substring(0, end);
    return path.startsWith("/") ? path.substring(1) : path;
  }
}
