// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.css;

import com.intellij.lang.Language;

/** The CSS language of the host's CSS plug-in. */
public final class CSSLanguage extends Language {
  public static final CSSLanguage INSTANCE = new CSSLanguage();

  private CSSLanguage() {
    super("CSS");
  }
}
