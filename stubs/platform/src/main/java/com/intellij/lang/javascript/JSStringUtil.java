// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript;

/** Helpers of JavaScript string literals. */
public final class JSStringUtil {
  private JSStringUtil() {
  }

  public static boolean isDoubleQuotedString(String text) {
    return text != null && text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"");
  }

  /** The value the escapes of a string literal's text stand for. */
  public static String unescapeStringLiteralValue(String text) {
    StringBuilder result = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c != '\\' || i + 1 == text.length()) {
        result.append(c);
        continue;
      }
      char next = text.charAt(++i);
      switch (next) {
        case 'n': result.append('\n'); break;
        case 't': result.append('\t'); break;
        case 'r': result.append('\r'); break;
        case 'b': result.append('\b'); break;
        case 'f': result.append('\f'); break;
        case 'v': result.append('\u000B'); break;
        case '0': result.append('\0'); break;
        case 'u':
          if (i + 4 < text.length()) {
            result.append((char)Integer.parseInt(text.substring(i + 1, i + 5), 16));
            i += 4;
          }
          break;
        case 'x':
          if (i + 2 < text.length()) {
            result.append((char)Integer.parseInt(text.substring(i + 1, i + 3), 16));
            i += 2;
          }
          break;
        default: result.append(next);
      }
    }
    return result.toString();
  }
}
