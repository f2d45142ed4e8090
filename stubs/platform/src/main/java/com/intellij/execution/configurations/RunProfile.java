// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ExecutionEnvironment;

/** Something that can be run, known by its name. */
public interface RunProfile {
  String getName();

  /** What starts this profile with the executor; null where the profile cannot be started here. */
  default RunProfileState getState(Executor executor, ExecutionEnvironment environment) throws ExecutionException {
    // IntelliJ declares this method abstract; this stub's default returns null.
    return null;
  }
}
