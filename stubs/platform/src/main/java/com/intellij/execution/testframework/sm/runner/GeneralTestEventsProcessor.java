// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.testframework.sm.runner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Hears the test events of a run: suites and tests starting and finishing, failures, test output. */
public interface GeneralTestEventsProcessor {
  /** {@code locationUrl}: the location hint, {@code protocol://path}, or null. */
  void onSuiteStarted(@NotNull String name, @Nullable String locationUrl);

  void onSuiteFinished(@NotNull String name);

  void onTestStarted(@NotNull String name, @Nullable String locationUrl);

  void onTestFailure(@NotNull String name, @NotNull String message, @Nullable String details);

  void onTestIgnored(@NotNull String name, @NotNull String message);

  void onTestFinished(@NotNull String name, long durationMillis);

  void onTestOutput(@NotNull String name, @NotNull String text, boolean stdOut);

  /** Output that is no test event. */
  void onUncapturedOutput(@NotNull String text);
}
