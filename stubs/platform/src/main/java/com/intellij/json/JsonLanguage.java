// Stand-in of the host's API, written from this project's callers.
package com.intellij.json;

import com.intellij.lang.Language;

public class JsonLanguage extends Language {
  public static final JsonLanguage INSTANCE = new JsonLanguage();

  protected JsonLanguage() {
    super("JSON");
  }

  /** A language built on JSON, under its own id. */
  protected JsonLanguage(String id) {
    super(id);
  }
}
