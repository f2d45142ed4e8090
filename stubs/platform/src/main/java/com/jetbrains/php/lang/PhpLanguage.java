// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang;

import com.intellij.lang.Language;

public final class PhpLanguage extends Language {
  public static final PhpLanguage INSTANCE = new PhpLanguage();

  private PhpLanguage() {
    super("PHP");
  }
}
