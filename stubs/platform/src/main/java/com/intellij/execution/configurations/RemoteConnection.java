// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.configurations;

/** Where a debugger meets a remote JVM: over a socket or shared memory, with the debugger or the JVM listening. */
public class RemoteConnection {
  private final boolean myUseSockets;
  private final String myHostName;
  private final String myAddress;
  private final boolean myServerMode;

  public RemoteConnection(boolean useSockets, String hostName, String address, boolean serverMode) {
    myUseSockets = useSockets;
    myHostName = hostName;
    myAddress = address;
    myServerMode = serverMode;
  }

  /**
   * The JVM option that starts the remote JVM for this connection: it listens when the debugger attaches
   * (server=y), and it connects to the debugger when the debugger listens (server mode).
   */
  public String getLaunchCommandLine() {
    String transport = myUseSockets ? "dt_socket" : "dt_shmem";
    String address = myServerMode && myHostName != null && !myHostName.isEmpty() ? myHostName + ":" + myAddress : myAddress;
    return "-agentlib:jdwp=transport=" + transport + ",server=" + (myServerMode ? "n" : "y") + ",suspend=n,address=" + address;
  }
}
