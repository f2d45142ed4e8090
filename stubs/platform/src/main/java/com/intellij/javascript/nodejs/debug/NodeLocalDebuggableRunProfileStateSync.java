// Stand-in of the host's API, written from this project's callers.
package com.intellij.javascript.nodejs.debug;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.javascript.debugger.CommandLineDebugConfigurator;

/**
 * The state of a Node.js run that can also be debugged: it builds the process at once. Run without debugging here:
 * the stand-in host has no JavaScript debugger to hand in a configurator.
 */
public abstract class NodeLocalDebuggableRunProfileStateSync implements RunProfileState {
  @Override
  public ExecutionResult execute(Executor executor, ProgramRunner<?> runner) throws ExecutionException {
    return executeSync(null);
  }

  /** Starts the process; a configurator, when given, prepares it for debugging. */
  protected abstract ExecutionResult executeSync(CommandLineDebugConfigurator configurator) throws ExecutionException;

  /** Shows the command line in the console folded into a short text. */
  public void foldCommandLine(ConsoleView consoleView, ProcessHandler processHandler) {
  }
}
