// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.configurations;

/**
 * A command line whose process runs in a pseudo-terminal. The stand-in keeps the terminal settings and starts the
 * process with plain pipes.
 */
public class PtyCommandLine extends GeneralCommandLine {
  private boolean myConsoleMode = true;
  private int myInitialColumns = -1;

  public PtyCommandLine withConsoleMode(boolean consoleMode) {
    myConsoleMode = consoleMode;
    return this;
  }

  public boolean isConsoleMode() {
    return myConsoleMode;
  }

  public PtyCommandLine withInitialColumns(int initialColumns) {
    myInitialColumns = initialColumns;
    return this;
  }

  public int getInitialColumns() {
    return myInitialColumns;
  }
}
