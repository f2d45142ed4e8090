// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.runtime.deployment;

import com.intellij.remoteServer.runtime.Deployment;

/** A live connection to a server, deploying and listing what is deployed. */
public abstract class ServerRuntimeInstance<D extends com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration> {
  public interface DeploymentOperationCallback {
    default void started(DeploymentRuntime deploymentRuntime) {
    }

    Deployment succeeded(DeploymentRuntime deploymentRuntime);

    void errorOccurred(String errorMessage);

    default void errorOccurred(String errorMessage, DeploymentRuntime failedDeployment) {
      errorOccurred(errorMessage);
    }
  }
}
