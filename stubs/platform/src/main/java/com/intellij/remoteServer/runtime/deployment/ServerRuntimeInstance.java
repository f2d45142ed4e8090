// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.runtime.deployment;

import com.intellij.remoteServer.runtime.Deployment;

/** A live connection to a server, deploying and listing what is deployed. */
public abstract class ServerRuntimeInstance<D extends com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration> {
  /** Makes the deployment; the callback hears of its start and outcome. */
  public abstract void deploy(DeploymentTask<D> task, DeploymentOperationCallback callback);

  /** Lists what is deployed on the server, each to the callback, then tells it the listing succeeded. */
  public abstract void computeDeployments(ComputeDeploymentsCallback callback);

  public abstract void disconnect();

  public interface ComputeDeploymentsCallback {
    /** Adds a deployment found on the server; gives its model. */
    Deployment addDeployment(String deploymentName, DeploymentRuntime deploymentRuntime, DeploymentStatus deploymentStatus,
                             String deploymentStatusText);

    void succeeded();

    void errorOccurred(String errorMessage);
  }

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
