package com.intellij.docker.remoteDebug;

import org.jetbrains.annotations.NotNull;

/**
 * One port that a remote debug session needs published from the container: the debugger connects
 * to the local port, and the program in the container listens on the same number.
 */
public final class RemotePortRequest {
  private final String myName;
  /**
   * -1 until setLocalPort is called.
   */
  private int myLocalPort = -1;

  RemotePortRequest(@NotNull String name) {
    myName = name;
  }

  public @NotNull String getName() {
    return myName;
  }

  public void setLocalPort(int localPort) {
    myLocalPort = localPort;
  }

  /**
   * The port the program in the container listens on; -1 while no local port is bound.
   */
  public int getEffectiveRemotePort() {
    // The same number as the local port, so both ends of the mapping use one port.
    return myLocalPort;
  }
}
