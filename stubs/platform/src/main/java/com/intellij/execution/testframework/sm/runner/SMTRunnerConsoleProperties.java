// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.testframework.sm.runner;

/** Settings of a test-runner console: the test framework's name, among others. */
public class SMTRunnerConsoleProperties {
  private final String myTestFrameworkName;

  public SMTRunnerConsoleProperties(String testFrameworkName) {
    myTestFrameworkName = testFrameworkName;
  }

  public String getTestFrameworkName() {
    return myTestFrameworkName;
  }
}
