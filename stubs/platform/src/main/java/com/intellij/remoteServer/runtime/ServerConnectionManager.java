// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.runtime;

import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.impl.runtime.ServerConnectionImpl;

import java.util.LinkedHashMap;
import java.util.Map;

/** The connections to the servers the user set up, one a server, application-wide. */
public class ServerConnectionManager {
  private static final ServerConnectionManager ourInstance = new ServerConnectionManager();
  private final Map<RemoteServer<?>, ServerConnection<?>> myConnections = new LinkedHashMap<>();

  public static ServerConnectionManager getInstance() {
    return ourInstance;
  }

  public synchronized ServerConnection<?> getOrCreateConnection(RemoteServer<?> server) {
    return myConnections.computeIfAbsent(server, ServerConnectionImpl::new);
  }
}
