package com.intellij.docker.remoteRunRuntime;

import com.intellij.remoteServer.util.ServerRuntimeException;

import org.jetbrains.annotations.NotNull;

/**
 * An agent task failed because Docker does not have what it names, e.g. an image not pulled yet.
 */
public class WrappedNotFoundException extends ServerRuntimeException {
  /**
   * Takes the cause's message as its own, so the reason shows without unwrapping the cause.
   */
  public WrappedNotFoundException(@NotNull Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
