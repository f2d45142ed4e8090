// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript;

/** The dialects of JavaScript the JavaScript plug-in supports. */
public final class JavaScriptSupportLoader {
  public static final JSLanguageDialect ECMA_SCRIPT_6 = new JSLanguageDialect("ECMAScript 6", DialectOptionHolder.ECMA6);
  public static final JSLanguageDialect TYPESCRIPT = new JSLanguageDialect("TypeScript", DialectOptionHolder.TS);
  public static final JSLanguageDialect TYPESCRIPT_JSX = new JSLanguageDialect("TypeScript JSX", DialectOptionHolder.TS);

  private JavaScriptSupportLoader() {
  }
}
