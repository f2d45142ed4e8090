package com.intellij.lang.apacheConfig.rewriting;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

/**
 * One RewriteCond of an .htaccess file: a condition on the request that the RewriteRule after it needs. Its test string
 * may name %{REQUEST_URI}, %{QUERY_STRING} and %{REQUEST_FILENAME} (the file the URL names, beside the .htaccess file), and
 * the groups $N of the rule's pattern and %N of the last condition that matched. A condition on anything else, which
 * neither the URL nor the project's files tell, does not stop the rule.
 */
public class RewriteCond {
  /**
   * Group 1 is a %{NAME} variable. Otherwise group 2 is the sigil and group 3 one digit, so "%10"
   * reads as %1 followed by "0".
   */
  private static final Pattern REFERENCE = Pattern.compile("%\\{([A-Za-z_]+)}|([$%])(\\d)");

  private final String myTestString;
  private final boolean myNegated;
  private final String myCondition;
  private final Pattern myPattern;
  private final boolean myNoCase;
  private final boolean myOrNext;
  private final VirtualFile myDirectory;

  /**
   * The condition pattern is a regular expression, a file test (-f, -F, -d, -s) or a comparison (=, &lt;, &gt;, &lt;=,
   * &gt;=), "!" in front negates it; the flags NC (ignore case) and OR (this condition or the next) apply.
   */
  public RewriteCond(String testString, String condPattern, String flags, VirtualFile directory) {
    myTestString = testString;
    myNegated = condPattern.startsWith("!");
    myCondition = myNegated ? condPattern.substring(1) : condPattern;
    myNoCase = hasFlag(flags, "NC|NOCASE");
    myOrNext = hasFlag(flags, "OR|ORNEXT");
    myDirectory = directory;
    // Anything that is not a dash word and does not start with =, < or > is a regex. It is
    // compiled here, so a bad one throws PatternSyntaxException from the constructor.
    boolean regex = !myCondition.matches("-[a-zA-Z]+|[=<>].*");
    myPattern = regex ? Pattern.compile(myCondition, myNoCase ? Pattern.CASE_INSENSITIVE : 0) : null;
  }

  static boolean hasFlag(String flags, String names) {
    // Flags may be bracketed and comma separated, case ignored: "[nc,OR]" sets both NC and OR.
    return flags != null && flags.toUpperCase().matches("\\[?(.*,)?\\s*(" + names + ")\\s*(,.*)?]?");
  }

  /**
   * Whether the conditions hold for the URL, the rule's pattern having matched with the given groups (null for a negated
   * pattern): the groups %N of the last condition that matched, or null when they do not hold. Conditions must all
   * hold, save that one with the OR flag and the next ones stand for whichever of them holds.
   */
  static List<String> check(List<RewriteCond> conditions, String url, MatchResult rule) {
    List<String> groups = List.of();
    for (int i = 0; i < conditions.size(); i++) {
      RewriteCond condition = conditions.get(i);
      List<String> matched = new ArrayList<>();
      Boolean holds = condition.test(url, rule, groups, matched);
      // A condition that cannot be decided counts as holding and keeps the groups from before.
      if (holds == null) holds = true;
      else if (holds && !matched.isEmpty()) groups = matched;
      if (condition.myOrNext) {
        // Once one condition of an OR chain holds, the rest of the chain is skipped. The loop's
        // i++ also skips the chain's last member, the first one without OR.
        if (holds) while (i < conditions.size() && conditions.get(i).myOrNext) i++;
      }
      else if (!holds) {
        // A failing condition without OR fails the rule; a failing OR condition hands over to the
        // next.
        return null;
      }
    }
    return groups;
  }

  /** Whether the condition holds, or null when neither the URL nor the files tell; a matching regex fills in its groups. */
  private Boolean test(String url, MatchResult rule, List<String> conditionGroups, List<String> matched) {
    StringBuilder value = new StringBuilder();
    Matcher reference = REFERENCE.matcher(myTestString);
    while (reference.find()) {
      String replacement;
      if (reference.group(1) != null) {
        replacement = variable(reference.group(1), url);
        if (replacement == null) return null;
      }
      else {
        int group = Integer.parseInt(reference.group(3));
        List<String> groups = reference.group(2).equals("%") ? conditionGroups : groups(rule);
        // A group number out of range, or a group that took no part, becomes an empty string.
        replacement = group < groups.size() && groups.get(group) != null ? groups.get(group) : "";
      }
      reference.appendReplacement(value, Matcher.quoteReplacement(replacement));
    }
    String text = reference.appendTail(value).toString();
    Boolean holds;
    if (myPattern != null) {
      Matcher matcher = myPattern.matcher(text);
      holds = matcher.find();
      // A negated match supplies no groups.
      if (holds && !myNegated) matched.addAll(groups(matcher));
    }
    else if (myCondition.startsWith("-")) {
      holds = testFile(text);
    }
    else {
      // Splits off the operator: "<=abc" gives operand "abc" and operator "<=". The comparison is
      // lexical, not numeric.
      String operand = myCondition.replaceFirst("^[<>]?=?", "");
      int order = myNoCase ? text.compareToIgnoreCase(operand) : text.compareTo(operand);
      String operator = myCondition.substring(0, myCondition.length() - operand.length());
      holds = operator.equals("=") ? order == 0 : operator.equals("<") ? order < 0 : operator.equals(">") ? order > 0
              : operator.equals("<=") ? order <= 0 : order >= 0;
    }
    // Negation flips only a known answer; an unknown stays unknown.
    return holds == null ? null : holds != myNegated;
  }

  private Boolean testFile(String path) {
    // Without a directory, the file tests cannot be answered.
    if (myDirectory == null) return null;
    VirtualFile file = myDirectory.getFileSystem().findFileByPath(path);
    try {
      return switch (myCondition) {
        case "-f", "-F" -> file != null && !file.isDirectory();
        case "-d" -> file != null && file.isDirectory();
        case "-s" -> file != null && !file.isDirectory() && file.contentsToByteArray().length > 0;
        default -> null;
      };
    }
    catch (IOException e) {
      // Contents that cannot be read count as failing -s.
      return false;
    }
  }

  private String variable(String name, String url) {
    String path = RewriteRule.path(url);
    int query = url.indexOf('?');
    // Looks for '#' only from the '?' on, so the query runs to the fragment or to the end:
    // "a?x=1#top" gives "x=1".
    int anchor = url.indexOf('#', Math.max(query, 0));
    return switch (name) {
      case "REQUEST_URI" -> "/" + path;
      case "QUERY_STRING" -> query < 0 ? "" : url.substring(query + 1, anchor < 0 ? url.length() : anchor);
      // The file the URL path names inside the .htaccess directory. Without a directory this is
      // null, which leaves the condition undecided.
      case "REQUEST_FILENAME", "SCRIPT_FILENAME" -> myDirectory == null ? null : myDirectory.getPath() + "/" + path;
      default -> null;
    };
  }

  private static List<String> groups(MatchResult match) {
    List<String> groups = new ArrayList<>();
    if (match != null) for (int i = 0; i <= match.groupCount(); i++) groups.add(match.group(i));
    return groups;
  }
}
