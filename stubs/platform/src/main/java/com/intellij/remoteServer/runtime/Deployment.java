// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.runtime;

import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;

/** A deployment as the services view shows it: name, status, runtime and connection. */
public interface Deployment {
  String getName();

  String getPresentableName();

  DeploymentStatus getStatus();

  String getStatusText();

  void setStatus(DeploymentStatus status, String statusText);

  DeploymentRuntime getRuntime();

  ServerConnection<?> getConnection();
}
