package com.intellij.javascript.jest;

import org.jetbrains.annotations.NotNull;

/** Hears the coverage configuration that a Jest run reports (topic {@link JestConsoleProperties#COVERAGE_CONFIG_TOPIC}). */
public interface JestCoverageConfigListener {
  /**
   * Called once for every jestConfig message a run reports.
   */
  void onJestConfigReceived(@NotNull JestRunConfiguration configuration, @NotNull JestCoverageConfig jestCoverageConfig);
}
