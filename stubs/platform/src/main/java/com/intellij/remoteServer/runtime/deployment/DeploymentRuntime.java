// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.runtime.deployment;

/** The live side of a deployment on a server; it may sit under a parent runtime. */
public abstract class DeploymentRuntime {
  public boolean isUndeploySupported() {
    return true;
  }

  public abstract void undeploy(UndeploymentTaskCallback callback);

  public DeploymentRuntime getParent() {
    return null;
  }

  public interface UndeploymentTaskCallback {
    void succeeded();

    void errorOccurred(String errorMessage);
  }
}
