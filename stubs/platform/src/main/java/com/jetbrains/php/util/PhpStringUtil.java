// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.util;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/** String helpers of the PHP plug-in. */
public final class PhpStringUtil {
  private PhpStringUtil() {
  }

  /** Collects strings into a set that ignores case, as PHP does for names of classes and functions. */
  public static Collector<String, ?, Set<String>> toCaseInsensitiveSet() {
    return Collectors.toCollection(() -> new TreeSet<>(String.CASE_INSENSITIVE_ORDER));
  }

  /** The value of a literal: escapes of single-quoted strings undone ({@code \\'} and {@code \\\\}), else those of double-quoted ones. */
  public static String unescapeText(StringLiteralExpression literal) {
    String contents = literal.getContents();
    if (literal.isSingleQuote()) return contents.replace("\\'", "'").replace("\\\\", "\\");
    return StringUtil.unescapeStringCharacters(contents);
  }
}
