// Stand-in of the host's API, written from this project's callers.
package com.intellij.javascript.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

import java.util.function.UnaryOperator;

/** Prepares a command line for debugging: before and after the run configuration adds its own parameters. */
public abstract class CommandLineDebugConfigurator {
  public void beforeBaseConfiguring(GeneralCommandLine commandLine) throws ExecutionException {
  }

  public void afterBaseConfiguring(GeneralCommandLine commandLine) throws ExecutionException {
  }

  /** What is done to the process output before it is shown: by default nothing. */
  public UnaryOperator<String> createMessagesFilter() {
    return UnaryOperator.identity();
  }
}
