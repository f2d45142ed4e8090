// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution;

import com.intellij.execution.runners.ExecutionEnvironment;

/** Hears of runs in a project (ExecutionManager.EXECUTION_TOPIC). */
public interface ExecutionListener {
  default void processStartScheduled(String executorId, ExecutionEnvironment env) {
  }
}
