// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.Disposable;

/** What the run tool window shows of a started run: its console and its process; disposed with the tab. */
public class RunContentDescriptor implements Disposable {
  private final ConsoleView myExecutionConsole;
  private final ProcessHandler myProcessHandler;
  private final String myDisplayName;

  public RunContentDescriptor(ConsoleView executionConsole, ProcessHandler processHandler, String displayName) {
    myExecutionConsole = executionConsole;
    myProcessHandler = processHandler;
    myDisplayName = displayName;
  }

  public ConsoleView getExecutionConsole() {
    return myExecutionConsole;
  }

  public ProcessHandler getProcessHandler() {
    return myProcessHandler;
  }

  public String getDisplayName() {
    return myDisplayName;
  }

  @Override
  public void dispose() {
  }
}
