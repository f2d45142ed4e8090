// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.config;

/** Hears of changes of the project's PHP workspace settings. */
public interface PhpProjectWorkspaceConfigurationListener {
  default void interpreterChanged() {
  }
}
