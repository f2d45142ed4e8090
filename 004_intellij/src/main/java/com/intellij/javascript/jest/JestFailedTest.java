package com.intellij.javascript.jest;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/** A test that failed in the last run: its file and its names (the suites' and its own). */
public final class JestFailedTest {
  private final String myTestFilePath;
  private final List<String> myTestNames;

  public JestFailedTest(@NotNull String testFilePath, @NotNull List<String> testNames) {
    myTestFilePath = testFilePath;
    // The names are copied into an unmodifiable list, so later changes to the caller's list do not
    // reach this test. A null name throws here.
    myTestNames = List.copyOf(testNames);
  }

  public @NotNull String getTestFilePath() {
    return myTestFilePath;
  }

  public @NotNull List<String> getTestNames() {
    return myTestNames;
  }
}
