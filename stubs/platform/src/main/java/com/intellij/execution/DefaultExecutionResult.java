// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;

/** A started run's console and process, as given. */
public class DefaultExecutionResult implements ExecutionResult {
  private final ConsoleView myConsole;
  private final ProcessHandler myProcessHandler;
  private com.intellij.openapi.actionSystem.AnAction[] myRestartActions = new com.intellij.openapi.actionSystem.AnAction[0];

  public DefaultExecutionResult(ConsoleView console, ProcessHandler processHandler) {
    myConsole = console;
    myProcessHandler = processHandler;
  }

  @Override
  public ConsoleView getExecutionConsole() {
    return myConsole;
  }

  @Override
  public ProcessHandler getProcessHandler() {
    return myProcessHandler;
  }

  /** Actions the run's console offers to start it again; null entries are left out. */
  public void setRestartActions(com.intellij.openapi.actionSystem.AnAction... restartActions) {
    myRestartActions = java.util.Arrays.stream(restartActions).filter(java.util.Objects::nonNull)
      .toArray(com.intellij.openapi.actionSystem.AnAction[]::new);
  }

  public com.intellij.openapi.actionSystem.AnAction[] getRestartActions() {
    return myRestartActions;
  }
}
