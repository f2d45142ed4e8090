// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.util;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

/**
 * Checks the indentation of a flexible heredoc (PHP 7.3): the whitespace before the closing marker is taken off every
 * line of the body, so each non-blank line must start with it, and it may not mix tabs and spaces.
 */
public final class PhpFlexibleHeredocHelper {
  private PhpFlexibleHeredocHelper() {
  }

  /** The first fault, as a range in the literal's text and its message; null for a well-indented heredoc. */
  public static Pair<TextRange, String> validateHeredocIndentation(StringLiteralExpression heredoc) {
    String text = heredoc.getText();
    int lastLineStart = text.lastIndexOf('\n') + 1;
    int firstLineEnd = text.indexOf('\n');
    if (lastLineStart == 0 || firstLineEnd < 0) return null;
    String indentation = leadingWhitespace(text, lastLineStart);
    if (indentation.contains(" ") && indentation.contains("\t")) {
      return Pair.create(TextRange.from(lastLineStart, indentation.length()), PhpBundle.message("heredoc.mixed.indentation"));
    }
    for (int lineStart = firstLineEnd + 1; lineStart < lastLineStart; ) {
      int lineEnd = text.indexOf('\n', lineStart);
      String line = text.substring(lineStart, lineEnd);
      if (!line.isBlank() && !line.startsWith(indentation)) {
        int length = Math.max(1, leadingWhitespace(text, lineStart).length());
        return Pair.create(TextRange.from(lineStart, length), PhpBundle.message("heredoc.invalid.body.indentation", indentation.length()));
      }
      lineStart = lineEnd + 1;
    }
    return null;
  }

  private static String leadingWhitespace(String text, int from) {
    int end = from;
    while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    return text.substring(from, end);
  }
}
