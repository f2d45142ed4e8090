/*
 * Keeps a Jest run configuration's settings and a flag asking the next run to update snapshots,
 * and turns them into a runnable state. getState refuses to start without a valid Jest package.
 * Otherwise it hands the configuration, the environment and that package to JestRunProfileState.
 */
package com.intellij.javascript.jest;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/** A Jest run configuration: its settings, and the one-shot "update snapshots" request of the next run. */
public final class JestRunConfiguration extends RunConfigurationBase<Object> {
  /**
   * Starts from the builder's defaults, so a new configuration has no Jest package and getState
   * fails until one is set.
   */
  private JestRunSettings myRunSettings = new JestRunSettings.Builder().build();
  /**
   * Set by setOptionUpdateSnapshot and cleared only by clearOptionUpdateSnapshot; nothing in this
   * class resets it after a run.
   */
  private boolean myOptionUpdateSnapshot;

  public JestRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory, @NotNull String name) {
    super(project, factory, name);
  }

  public @NotNull JestRunSettings getRunSettings() {
    return myRunSettings;
  }

  public void setRunSettings(@NotNull JestRunSettings runSettings) {
    myRunSettings = runSettings;
  }

  public boolean isOptionUpdateSnapshot() {
    return myOptionUpdateSnapshot;
  }

  /** Asks the next run to update the snapshots that differ. */
  public void setOptionUpdateSnapshot() {
    myOptionUpdateSnapshot = true;
  }

  public void clearOptionUpdateSnapshot() {
    myOptionUpdateSnapshot = false;
  }

  /**
   * terminalConsole is not used here; every executor gets the same kind of properties.
   */
  public @NotNull JestConsoleProperties createTestConsoleProperties(@NotNull Executor executor, boolean terminalConsole) {
    return new JestConsoleProperties(this, executor);
  }

  @Override
  public @NotNull RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException {
    NodePackage jestPackage = myRunSettings.getJestPackage();
    // Two failure cases share one message: no package gives the bare text, while an invalid one
    // appends its description after "nothing found at".
    if (jestPackage == null || !jestPackage.isValid()) {
      throw new ExecutionException("Please specify the Jest package" + (jestPackage == null ? "" : ": nothing found at " + jestPackage));
    }
    return new JestRunProfileState(this, environment, jestPackage);
  }
}
