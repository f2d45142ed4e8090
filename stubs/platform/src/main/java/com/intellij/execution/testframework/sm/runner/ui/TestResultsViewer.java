// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.testframework.sm.runner.ui;

/** The test tree of a test console; its listeners hear when a test run starts and finishes. */
public interface TestResultsViewer {
  void addEventsListener(EventsListener listener);

  interface EventsListener {
    default void onTestingStarted(TestResultsViewer sender) {
    }

    default void onTestingFinished(TestResultsViewer sender) {
    }
  }
}
