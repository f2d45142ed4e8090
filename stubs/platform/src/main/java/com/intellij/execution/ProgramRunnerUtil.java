// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution;

import java.util.ArrayList;
import java.util.List;

/** Starts run configurations; without a real runner here, each start is recorded in order. */
public final class ProgramRunnerUtil {
  private static final List<RunnerAndConfigurationSettings> ourExecuted = new ArrayList<>();

  private ProgramRunnerUtil() {
  }

  public static synchronized void executeConfiguration(RunnerAndConfigurationSettings settings, Executor executor) {
    ourExecuted.add(settings);
  }

  public static synchronized List<RunnerAndConfigurationSettings> getExecuted() {
    return new ArrayList<>(ourExecuted);
  }
}
