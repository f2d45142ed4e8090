// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.execution;

import java.util.ArrayList;
import java.util.List;

/** Splits a command line into parameters: whitespace separates, double quotes group, a backslash escapes a quote. */
public final class ParametersListUtil {
  private ParametersListUtil() {
  }

  /** The parameters as one command line: those with whitespace or quotes are quoted, as {@link #parse} reads them back. */
  public static String join(List<String> parameters) {
    StringBuilder result = new StringBuilder();
    for (String parameter : parameters) {
      if (result.length() > 0) result.append(' ');
      boolean quote = parameter.isEmpty() || parameter.chars().anyMatch(c -> Character.isWhitespace(c) || c == '"');
      result.append(quote ? '"' + parameter.replace("\"", "\\\"") + '"' : parameter);
    }
    return result.toString();
  }

  public static List<String> parse(String parameters) {
    List<String> result = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    boolean inQuotes = false;
    boolean hasToken = false;
    for (int i = 0; i < parameters.length(); i++) {
      char c = parameters.charAt(i);
      if (c == '\\' && i + 1 < parameters.length() && parameters.charAt(i + 1) == '"') {
        current.append('"');
        hasToken = true;
        i++;
      }
      else if (c == '"') {
        inQuotes = !inQuotes;
        hasToken = true;
      }
      else if (Character.isWhitespace(c) && !inQuotes) {
        if (hasToken) result.add(current.toString());
        current.setLength(0);
        hasToken = false;
      }
      else {
        current.append(c);
        hasToken = true;
      }
    }
    if (hasToken) result.add(current.toString());
    return result;
  }

  public static String[] parseToArray(String parameters) {
    return parse(parameters).toArray(new String[0]);
  }
}
