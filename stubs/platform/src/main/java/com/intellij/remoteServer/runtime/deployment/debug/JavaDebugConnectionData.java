// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.runtime.deployment.debug;

/** A Java debugger's address: host and port. */
public class JavaDebugConnectionData implements DebugConnectionData {
  private final String myHost;
  private final int myPort;

  public JavaDebugConnectionData(String host, int port) {
    myHost = host;
    myPort = port;
  }

  public String getHost() {
    return myHost;
  }

  public int getPort() {
    return myPort;
  }
}
