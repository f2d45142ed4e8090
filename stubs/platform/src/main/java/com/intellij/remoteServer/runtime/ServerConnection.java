// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.runtime;

import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;

/** The connection to a server, through which deployments are made and removed. */
public interface ServerConnection<D> {
  RemoteServer<?> getServer();

  ConnectionStatus getStatus();

  void undeploy(Deployment deployment, DeploymentRuntime runtime);
}
