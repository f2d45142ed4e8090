// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.regexp;

import com.intellij.lang.Language;

/** Regular expressions as PHP's PCRE functions read them. */
public final class PhpRegexpLanguage extends Language {
  public static final PhpRegexpLanguage INSTANCE = new PhpRegexpLanguage();

  private PhpRegexpLanguage() {
    super("PhpRegExp");
  }
}
