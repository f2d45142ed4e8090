/*
 * Sets up the test console of a Jest run and reads the service messages its reporter prints. Most
 * messages get the default handling. A jestConfig message is instead turned into a
 * JestCoverageConfig and published on the project's message bus. Listeners on
 * COVERAGE_CONFIG_TOPIC receive the run configuration together with its coverage folder.
 */
package com.intellij.javascript.jest;

import com.intellij.execution.Executor;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.SMCustomMessagesParsing;
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;
import java.util.Map;

/**
 * The test console settings of a Jest run. Its reporter's output is read here: the configuration Jest runs with, a
 * {@code jestConfig} message with its coverage folder, goes to {@link #COVERAGE_CONFIG_TOPIC}.
 */
public final class JestConsoleProperties extends SMTRunnerConsoleProperties implements SMCustomMessagesParsing {
  /**
   * Subscribers implement JestCoverageConfigListener; because publishing below uses syncPublisher,
   * they run on the thread that parses the process output.
   */
  public static final Topic<JestCoverageConfigListener> COVERAGE_CONFIG_TOPIC =
    Topic.create("Jest coverage configuration", JestCoverageConfigListener.class);

  public JestConsoleProperties(@NotNull JestRunConfiguration configuration, @NotNull Executor executor) {
    super(configuration, "Jest", executor);
  }

  @Override
  public @NotNull OutputToGeneralTestEventsConverter createTestEventsConverter(@NotNull String testFrameworkName,
                                                                               @NotNull TestConsoleProperties consoleProperties) {
    return new OutputToGeneralTestEventsConverter(testFrameworkName, consoleProperties) {
      @Override
      protected boolean processServiceMessage(@NotNull String name, @NotNull Map<String, String> attributes) {
        // Any other message name keeps the default handling; returning true below marks jestConfig
        // as consumed.
        if (!name.equals("jestConfig")) return super.processServiceMessage(name, attributes);
        // The cast relies on the constructor accepting only a JestRunConfiguration.
        JestRunConfiguration configuration = (JestRunConfiguration)getConfiguration();
        // The coverageDirectory attribute becomes the folder as written; Path.of does not resolve
        // a relative value against anything.
        configuration.getProject().getMessageBus().syncPublisher(COVERAGE_CONFIG_TOPIC)
          .onJestConfigReceived(configuration, new JestCoverageConfig(Path.of(attributes.get("coverageDirectory"))));
        return true;
      }
    };
  }
}
