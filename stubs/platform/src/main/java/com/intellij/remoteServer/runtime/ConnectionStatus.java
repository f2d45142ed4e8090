// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.runtime;

/** State of the connection to a server. */
public enum ConnectionStatus {
  DISCONNECTED, CONNECTED, CONNECTING
}
