// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.testframework.sm;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.ui.BaseTestsOutputConsoleView;

public final class SMTestRunnerConnectionUtil {
  private SMTestRunnerConnectionUtil() {
  }

  /** A test console showing the output of the process. */
  public static BaseTestsOutputConsoleView createAndAttachConsole(String testFrameworkName, ProcessHandler processHandler,
                                                                  SMTRunnerConsoleProperties consoleProperties) throws ExecutionException {
    // The framework name and properties are ignored here; the platform's console uses them.
    BaseTestsOutputConsoleView console = new BaseTestsOutputConsoleView();
    console.attachToProcess(processHandler);
    return console;
  }

  /** A test console for the properties; it shows the output of the process it is attached to. */
  public static com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView createConsole(
    String testFrameworkName, SMTRunnerConsoleProperties consoleProperties) {
    return new com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView(consoleProperties);
  }
}
