// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang;

import com.intellij.lang.Language;

public final class PhpLanguage extends Language {
  public static final PhpLanguage INSTANCE = new PhpLanguage();
  /** PHP code injected into another language's text. */
  public static final com.intellij.lang.Language INJECTABLE_INSTANCE = new com.intellij.lang.Language("InjectablePHP") {
  };

  private PhpLanguage() {
    super("PHP");
  }
}
