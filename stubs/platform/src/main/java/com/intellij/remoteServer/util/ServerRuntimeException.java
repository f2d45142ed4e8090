// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.util;

/** A server operation failed; the message tells the user why. */
public class ServerRuntimeException extends Exception {
  public ServerRuntimeException(String message) {
    super(message);
  }

  public ServerRuntimeException(Throwable cause) {
    super(cause.getMessage(), cause);
  }

  public ServerRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }
}
