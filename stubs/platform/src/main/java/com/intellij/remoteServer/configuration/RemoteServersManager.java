// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.configuration;

import com.intellij.remoteServer.ServerType;

import java.util.ArrayList;
import java.util.List;

/** The servers the user set up, application-wide. */
public class RemoteServersManager {
  /**
   * There is one in-memory instance here; the platform's is a persisted application service.
   */
  private static final RemoteServersManager ourInstance = new RemoteServersManager();
  private final List<RemoteServer<?>> myServers = new ArrayList<>();

  public static RemoteServersManager getInstance() {
    return ourInstance;
  }

  public synchronized void addServer(RemoteServer<?> server) {
    myServers.add(server);
  }

  public synchronized void removeServer(RemoteServer<?> server) {
    myServers.remove(server);
  }

  public synchronized List<RemoteServer<?>> getServers() {
    return new ArrayList<>(myServers);
  }

  /** The server of the type with the name; null when there is none. */
  public synchronized <C extends ServerConfiguration> RemoteServer<C> findByName(String name, ServerType<C> type) {
    for (RemoteServer<C> server : getServers(type)) {
      if (server.getName().equals(name)) return server;
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public synchronized <C extends ServerConfiguration> List<RemoteServer<C>> getServers(ServerType<C> type) {
    List<RemoteServer<C>> result = new ArrayList<>();
    for (RemoteServer<?> server : myServers) {
      if (server.getType() == type) result.add((RemoteServer<C>)server);
    }
    return result;
  }
}
