// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.dataFlow;

/** The dialect's error conditions that data-flow analysis knows exception handlers by; the stand-in runs none. */
public class SqlErrorSpecHelper {
  public static final SqlErrorSpecHelper INSTANCE = new SqlErrorSpecHelper();
}
