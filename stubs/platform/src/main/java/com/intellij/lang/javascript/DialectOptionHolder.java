// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript;

/** The options of a JavaScript dialect. */
public final class DialectOptionHolder {
  public static final DialectOptionHolder JS = new DialectOptionHolder(false, false);
  public static final DialectOptionHolder ECMA6 = new DialectOptionHolder(false, false);
  public static final DialectOptionHolder TS = new DialectOptionHolder(true, false);
  public static final DialectOptionHolder ECMA4 = new DialectOptionHolder(false, true);

  public final boolean isTypeScript;
  /** ActionScript (ECMAScript 4). */
  public final boolean isECMA4;

  private DialectOptionHolder(boolean typeScript, boolean ecma4) {
    isTypeScript = typeScript;
    isECMA4 = ecma4;
  }
}
