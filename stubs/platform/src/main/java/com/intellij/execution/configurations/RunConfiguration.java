// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public interface RunConfiguration extends RunProfile {
  /** Before-run tasks of configurations that keep none of their own, held while the configuration is reachable. */
  java.util.Map<RunConfiguration, java.util.List<com.intellij.execution.BeforeRunTask<?>>> BEFORE_RUN_TASKS =
    java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

  @Override
  String getName();

  void setName(String name);

  ConfigurationFactory getFactory();

  Project getProject();

  default ConfigurationType getType() {
    return getFactory().getType();
  }

  /** The steps run before this configuration, in order. */
  default java.util.List<com.intellij.execution.BeforeRunTask<?>> getBeforeRunTasks() {
    return java.util.List.copyOf(BEFORE_RUN_TASKS.getOrDefault(this, java.util.List.of()));
  }

  default void setBeforeRunTasks(java.util.List<com.intellij.execution.BeforeRunTask<?>> tasks) {
    BEFORE_RUN_TASKS.put(this, new java.util.ArrayList<>(tasks));
  }
}
