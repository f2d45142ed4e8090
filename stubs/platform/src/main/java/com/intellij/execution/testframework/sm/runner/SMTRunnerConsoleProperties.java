// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.testframework.sm.runner;

/** Settings of a test-runner console: the test framework's name, among others. */
public class SMTRunnerConsoleProperties extends com.intellij.execution.testframework.TestConsoleProperties {
  private final String myTestFrameworkName;
  private final com.intellij.execution.configurations.RunConfiguration myConfiguration;
  private final com.intellij.execution.Executor myExecutor;
  private final java.util.List<com.intellij.execution.filters.Filter> myStackTraceFilters = new java.util.ArrayList<>();

  public SMTRunnerConsoleProperties(String testFrameworkName) {
    this(null, testFrameworkName, null);
  }

  public SMTRunnerConsoleProperties(com.intellij.execution.configurations.RunConfiguration configuration, String testFrameworkName,
                                    com.intellij.execution.Executor executor) {
    myConfiguration = configuration;
    myTestFrameworkName = testFrameworkName;
    myExecutor = executor;
  }

  public com.intellij.execution.configurations.RunConfiguration getConfiguration() {
    return myConfiguration;
  }

  public com.intellij.openapi.project.Project getProject() {
    return myConfiguration == null ? null : myConfiguration.getProject();
  }

  public com.intellij.execution.Executor getExecutor() {
    return myExecutor;
  }

  /** Filters that turn stack-trace lines of the test output into links. */
  public void addStackTraceFilter(com.intellij.execution.filters.Filter filter) {
    myStackTraceFilters.add(filter);
  }

  public java.util.List<com.intellij.execution.filters.Filter> getStackTrackFilters() {
    return myStackTraceFilters;
  }

  /** The action that runs the failed tests again; null where the framework has none. */
  public com.intellij.openapi.actionSystem.AnAction createRerunFailedTestsAction(com.intellij.execution.ui.ConsoleView consoleView) {
    return null;
  }

  /** Finds the code of a test from its location hint ({@code protocol://path}); null where the framework has none. */
  public SMTestLocator getTestLocator() {
    return null;
  }

  public String getTestFrameworkName() {
    return myTestFrameworkName;
  }
}
