// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.html;

import com.intellij.lang.Language;

/** The HTML language. */
public class HTMLLanguage extends Language {
  public static final HTMLLanguage INSTANCE = new HTMLLanguage();

  private HTMLLanguage() {
    super("HTML");
  }
}
