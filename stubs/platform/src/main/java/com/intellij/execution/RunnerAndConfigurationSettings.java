// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;

/** A run configuration as the run manager keeps it; a temporary one is dropped when others replace it. */
public interface RunnerAndConfigurationSettings {
  RunConfiguration getConfiguration();

  boolean isTemporary();

  void setTemporary(boolean temporary);

  default String getName() {
    return getConfiguration().getName();
  }

  default void setName(String name) {
    getConfiguration().setName(name);
  }
}
