// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.configurations;

/** What a program runner is told when it makes its settings for a configuration. */
public interface ConfigurationInfoProvider {
  RunProfile getConfiguration();
}
