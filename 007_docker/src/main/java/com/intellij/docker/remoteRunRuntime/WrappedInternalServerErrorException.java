package com.intellij.docker.remoteRunRuntime;

import com.intellij.remoteServer.util.ServerRuntimeException;

import org.jetbrains.annotations.NotNull;

/**
 * An agent task failed with a Docker daemon error (HTTP 500), e.g. a container that cannot start.
 */
public class WrappedInternalServerErrorException extends ServerRuntimeException {
  public WrappedInternalServerErrorException(@NotNull Throwable cause) {
    // Keeps the cause's message, so the daemon's text is what gets shown.
    super(cause.getMessage(), cause);
  }
}
