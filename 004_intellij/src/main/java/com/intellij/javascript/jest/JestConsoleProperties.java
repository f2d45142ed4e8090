package com.intellij.javascript.jest;

import com.intellij.execution.Executor;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

/** The test console settings of a Jest run. */
public final class JestConsoleProperties extends SMTRunnerConsoleProperties {
  public static final Topic<JestCoverageConfigListener> COVERAGE_CONFIG_TOPIC =
    Topic.create("Jest coverage configuration", JestCoverageConfigListener.class);

  public JestConsoleProperties(@NotNull JestRunConfiguration configuration, @NotNull Executor executor) {
    super(configuration, "Jest", executor);
  }
}
