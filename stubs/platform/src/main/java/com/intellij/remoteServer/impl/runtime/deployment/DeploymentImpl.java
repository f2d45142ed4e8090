// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.impl.runtime.deployment;

import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;

/** A deployment of a connection: its name, status and runtime, as the services view shows it. */
public class DeploymentImpl implements Deployment {
  private final String myName;
  private final ServerConnection<?> myConnection;
  private volatile String myPresentableName;
  private volatile DeploymentStatus myStatus;
  private volatile String myStatusText;
  private volatile DeploymentRuntime myRuntime;

  public DeploymentImpl(String name, ServerConnection<?> connection, DeploymentStatus status, String statusText, DeploymentRuntime runtime) {
    myName = name;
    myConnection = connection;
    myPresentableName = name;
    myStatus = status;
    myStatusText = statusText;
    myRuntime = runtime;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public String getPresentableName() {
    return myPresentableName;
  }

  public void setPresentableName(String presentableName) {
    myPresentableName = presentableName;
  }

  @Override
  public DeploymentStatus getStatus() {
    return myStatus;
  }

  @Override
  public String getStatusText() {
    return myStatusText;
  }

  @Override
  public void setStatus(DeploymentStatus status, String statusText) {
    myStatus = status;
    myStatusText = statusText;
  }

  @Override
  public DeploymentRuntime getRuntime() {
    return myRuntime;
  }

  public void setRuntime(DeploymentRuntime runtime) {
    myRuntime = runtime;
  }

  @Override
  public ServerConnection<?> getConnection() {
    return myConnection;
  }
}
