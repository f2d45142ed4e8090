// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.options;

/** Settings that cannot be applied; the message tells the user why. */
public class ConfigurationException extends Exception {
  public ConfigurationException(String message) {
    super(message);
  }
}
