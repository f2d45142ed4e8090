/*
 * Turns the text between a shell string literal's quotes into the value it denotes. It does this
 * in one left-to-right pass that resolves backslash escapes.
 */
package com.intellij.sql.dialects.mongo.js;

import org.jetbrains.annotations.NotNull;

/** Texts of the MongoDB shell's string literals. */
public final class MongoJSStringUtil {
  private MongoJSStringUtil() {
  }

  /** The text between a literal's quotes with its escapes resolved: {@code \n}, {@code \t}, {@code \'}, a unicode escape … */
  public static @NotNull String unescapeSimpleStringChars(@NotNull String s) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // A backslash that is the last character has nothing to escape, so it is kept as it is.
      if (c != '\\' || i + 1 == s.length()) {
        sb.append(c);
        continue;
      }
      char e = s.charAt(++i);
      switch (e) {
        case 'n' -> sb.append('\n');
        case 't' -> sb.append('\t');
        case 'r' -> sb.append('\r');
        case 'b' -> sb.append('\b');
        case 'f' -> sb.append('\f');
        case '0' -> sb.append('\0');
        case 'u' -> {
          if (i + 4 < s.length() && isHexDigits(s, i + 1, i + 5)) {
            sb.append((char)Integer.parseInt(s.substring(i + 1, i + 5), 16));
            i += 4;
          }
          else sb.append(e);
        }
        // For any other escaped character the backslash is dropped, so \' gives ' and \q gives q.
        default -> sb.append(e);
      }
    }
    return sb.toString();
  }

  private static boolean isHexDigits(@NotNull String s, int from, int to) {
    for (int j = from; j < to; j++) {
      char ch = s.charAt(j);
      if (!((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f') || (ch >= 'A' && ch <= 'F'))) return false;
    }
    return true;
  }
}
