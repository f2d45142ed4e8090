// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript;

import com.intellij.lang.Language;

/** The JavaScript language; its dialects (TypeScript …) are {@link JSLanguageDialect}s. */
public class JavascriptLanguage extends Language {
  public static final JavascriptLanguage INSTANCE = new JavascriptLanguage();

  private JavascriptLanguage() {
    super("JavaScript");
  }
}
