// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.regexp;

import com.intellij.lang.Language;

/** PCRE regular expressions with the extended modifier (x): whitespace and # comments are ignored. */
public final class PhpRegexpExtendedLanguage extends Language {
  public static final PhpRegexpExtendedLanguage INSTANCE = new PhpRegexpExtendedLanguage();

  private PhpRegexpExtendedLanguage() {
    super("PhpRegExpExtended");
  }
}
