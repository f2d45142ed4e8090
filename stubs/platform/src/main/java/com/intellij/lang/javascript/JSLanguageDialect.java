// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript;

import com.intellij.lang.Language;

/** A dialect of JavaScript, with the options that tell its rules. */
public class JSLanguageDialect extends Language {
  private final DialectOptionHolder myOptionHolder;

  public JSLanguageDialect(String id, DialectOptionHolder optionHolder) {
    super(id);
    myOptionHolder = optionHolder;
  }

  public DialectOptionHolder getOptionHolder() {
    return myOptionHolder;
  }
}
