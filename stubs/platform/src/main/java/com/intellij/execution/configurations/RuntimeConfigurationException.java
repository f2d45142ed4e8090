// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.configurations;

/** A run configuration is not set up well enough to run; the message tells the user why. */
public class RuntimeConfigurationException extends com.intellij.openapi.options.ConfigurationException {
  public RuntimeConfigurationException(String message) {
    super(message);
  }
}
