// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.runtime;

import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

/** The connection to a server, through which deployments are made and removed. */
public interface ServerConnection<D> {
  RemoteServer<?> getServer();

  ConnectionStatus getStatus();

  /** Connects, unless connected, and lists the server's deployments; completes then, or with the connection's error. */
  CompletableFuture<Void> connect();

  /** Connects when needed and makes the deployment; completes with it once it succeeded, or with the error. */
  CompletableFuture<Deployment> deploy(DeploymentTask<?> task);

  /** Lists the server's deployments again; completes once they are known. */
  CompletableFuture<Void> computeDeployments();

  /** The deployments known: those listed and those made through the connection. */
  Collection<Deployment> getDeployments();

  void disconnect();

  void undeploy(Deployment deployment, DeploymentRuntime runtime);
}
