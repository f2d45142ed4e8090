// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.testframework;

import com.intellij.execution.ui.ConsoleView;
import org.jetbrains.annotations.Nullable;

/** The settings of a test console, and the console once it is made. */
public abstract class TestConsoleProperties {
  private ConsoleView myConsole;

  public @Nullable ConsoleView getConsole() {
    return myConsole;
  }

  /** Called by the console made for these properties. */
  public void setConsole(@Nullable ConsoleView console) {
    myConsole = console;
  }
}
