/*
 * Builds parser error texts from the message bundle; the expression message is expected() filled
 * with the bundle's word for an expression.
 */
package com.jetbrains.php.lang.parser;

import com.jetbrains.php.PhpBundle;

/** The PHP parser's error messages. */
public final class PhpParserErrors {
  private PhpParserErrors() {
  }

  public static String expected(String what) {
    return PhpBundle.message("parsing.error.expected", what);
  }

  public static String getExpressionExpectedMessage() {
    return expected(PhpBundle.message("parsing.expression"));
  }
}
