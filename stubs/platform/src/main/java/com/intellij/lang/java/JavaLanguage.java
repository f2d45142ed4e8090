// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.java;

import com.intellij.lang.Language;

/** The Java language. */
public final class JavaLanguage extends Language {
  public static final JavaLanguage INSTANCE = new JavaLanguage();

  private JavaLanguage() {
    super("JAVA");
  }
}
