package com.intellij.plugins.watcher;

import java.util.EventListener;

/** Told when a project's file watcher configuration changes, with the flags as of that change. */
public interface FwTaskConfigurationListener extends EventListener {
  /**
   * Called on the event dispatch thread, as the tests check.
   */
  void taskConfigurationChanged(boolean hasEnabledTasks, boolean hasEnabledTasksWithImmediateSync);
}
