/*
 * Holds the one port request of a debug session, made through Builder: withMainPortMapping names
 * the port and build fixes the result.
 */
package com.intellij.docker.remoteDebug;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a debug configuration needs from the Docker side: the main port mapping of its debugger.
 */
public final class RemoteServerRequest {
  /**
   * This is null when build was called without withMainPortMapping.
   */
  private final RemotePortRequest myMainPortRequest;

  private RemoteServerRequest(@Nullable RemotePortRequest mainPortRequest) {
    myMainPortRequest = mainPortRequest;
  }

  public @Nullable RemotePortRequest findMainDebugPortRequest() {
    return myMainPortRequest;
  }

  public static final class Builder {
    private RemotePortRequest myMainPortRequest;

    public @NotNull Builder withMainPortMapping(@NotNull String name) {
      // A second call replaces the earlier request instead of adding another.
      myMainPortRequest = new RemotePortRequest(name);
      return this;
    }

    public @NotNull RemoteServerRequest build() {
      // Building twice gives two requests that share the same port request object.
      return new RemoteServerRequest(myMainPortRequest);
    }
  }
}
