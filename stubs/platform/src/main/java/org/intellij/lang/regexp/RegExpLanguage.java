// Stand-in of the host's API, written from this project's callers.
package org.intellij.lang.regexp;

import com.intellij.lang.Language;

/** The language of regular expressions. */
public final class RegExpLanguage extends Language {
  public static final RegExpLanguage INSTANCE = new RegExpLanguage();

  private RegExpLanguage() {
    super("RegExp");
  }
}
