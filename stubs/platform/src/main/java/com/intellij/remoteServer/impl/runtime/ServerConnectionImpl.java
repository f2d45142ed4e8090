// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.impl.runtime;

import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.runtime.ConnectionStatus;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;

import java.util.ArrayList;
import java.util.List;

/** A connection to a server: it undeploys through the runtime and keeps the names whose logs were disposed. */
public class ServerConnectionImpl<D> implements ServerConnection<D> {
  private final RemoteServer<?> myServer;
  private volatile ConnectionStatus myStatus = ConnectionStatus.DISCONNECTED;
  private final List<String> myDisposedLogs = new ArrayList<>();

  public ServerConnectionImpl(RemoteServer<?> server) {
    myServer = server;
  }

  @Override
  public RemoteServer<?> getServer() {
    return myServer;
  }

  @Override
  public ConnectionStatus getStatus() {
    return myStatus;
  }

  public void setStatus(ConnectionStatus status) {
    myStatus = status;
  }

  @Override
  public void undeploy(Deployment deployment, DeploymentRuntime runtime) {
    deployment.setStatus(DeploymentStatus.UNDEPLOYING, null);
    runtime.undeploy(new DeploymentRuntime.UndeploymentTaskCallback() {
      @Override
      public void succeeded() {
        deployment.setStatus(DeploymentStatus.NOT_DEPLOYED, null);
      }

      @Override
      public void errorOccurred(String errorMessage) {
        deployment.setStatus(DeploymentStatus.DEPLOYED, errorMessage);
      }
    });
  }

  public synchronized void disposeAllLogs(String deploymentName) {
    myDisposedLogs.add(deploymentName);
  }

  public synchronized List<String> getDisposedLogs() {
    return new ArrayList<>(myDisposedLogs);
  }
}
