// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.runtime;

import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;

/** Connects to one server, as its server type makes it for a configuration. */
public abstract class ServerConnector<D extends DeploymentConfiguration> {
  public abstract void connect(ConnectionCallback<D> callback);

  public interface ConnectionCallback<D extends DeploymentConfiguration> {
    void connected(ServerRuntimeInstance<D> serverRuntimeInstance);

    void errorOccurred(String errorMessage);
  }
}
