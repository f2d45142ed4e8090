// Stand-in of the host's API, written from this project's callers.
package com.intellij.javascript.testing;

import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.stream.Collectors;

public final class JSTestRunnerUtil {
  private JSTestRunnerUtil() {
  }

  /** The text with each character that is special in a JavaScript regular expression escaped. */
  public static String escapeJavaScriptRegexp(String text) {
    StringBuilder result = new StringBuilder(text.length());
    for (char c : text.toCharArray()) {
      if ("\\^$.*+?()[]{}|/-".indexOf(c) >= 0) result.append('\\');
      result.append(c);
    }
    return result.toString();
  }

  /**
   * The pattern of a test's full name (its suites' and its own names joined by spaces) as a test runner matches it:
   * anchored at the start; anchored at the end too unless it names a suite, whose tests' names go on after it.
   */
  public static String buildTestNamesPattern(Project project, String testFilePath, List<String> testNames, boolean suite) {
    return "^" + escapeJavaScriptRegexp(String.join(" ", testNames)) + (suite ? " " : "$");
  }

  /** The pattern that matches any of the tests, each given by its names. */
  public static String getTestsPattern(List<List<String>> tests, boolean suite) {
    return tests.stream().map(names -> escapeJavaScriptRegexp(String.join(" ", names)))
      .collect(Collectors.joining("|", "^(", ")" + (suite ? " " : "$")));
  }
}
