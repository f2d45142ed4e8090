package com.intellij.javascript.jest;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.runners.ExecutionEnvironment;
import org.jetbrains.annotations.NotNull;

/** Asks a Jest run started with the Coverage executor for coverage, in the lcov format the coverage view reads. */
public final class JestCoverageConfigurator {
  /**
   * Matched against the executor's id; runs with any other executor get no coverage flags.
   */
  private static final String COVERAGE_EXECUTOR_ID = "Coverage";

  private JestCoverageConfigurator() {
  }

  public static void configure(@NotNull ExecutionEnvironment environment, @NotNull GeneralCommandLine commandLine) {
    if (COVERAGE_EXECUTOR_ID.equals(environment.getExecutor().getId())) {
      // Only the lcov reporter is asked for, the format the coverage view reads.
      commandLine.addParameters("--coverage", "--coverageReporters=lcov");
    }
  }
}
