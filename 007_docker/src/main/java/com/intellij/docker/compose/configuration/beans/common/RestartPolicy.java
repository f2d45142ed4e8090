package com.intellij.docker.compose.configuration.beans.common;

import org.jetbrains.annotations.NotNull;

/**
 * The "restart" setting of a compose service: whether Docker starts its container again when it
 * stops.
 */
public final class RestartPolicy {
  private final String myValue;

  private RestartPolicy(@NotNull String value) {
    myValue = value;
  }

  /**
   * The container is never restarted.
   */
  public static @NotNull RestartPolicy noRestart() {
    return new RestartPolicy("no");
  }

  /**
   * The value as a compose file writes it.
   */
  public @NotNull String getValue() {
    return myValue;
  }
}
