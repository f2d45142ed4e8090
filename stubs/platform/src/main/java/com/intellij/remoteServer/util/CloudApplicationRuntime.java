// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.util;

import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import com.intellij.remoteServer.runtime.deployment.debug.JavaDebugConnectionData;

/** The runtime of one application on a cloud-like server, known by its name. */
public abstract class CloudApplicationRuntime extends DeploymentRuntime {
  private final String myApplicationName;
  private volatile Deployment myDeploymentModel;

  protected CloudApplicationRuntime(String applicationName) {
    myApplicationName = applicationName;
  }

  public String getApplicationName() {
    return myApplicationName;
  }

  public abstract ServerTaskExecutor getTaskExecutor();

  public abstract AgentTaskExecutor getAgentTaskExecutor();

  public abstract ServerType<?> getCloudType();

  public CloudNotifier getCloudNotifier() {
    return new CloudNotifier(getCloudType().getPresentableName());
  }

  public DeploymentStatus getStatus() {
    return DeploymentStatus.DEPLOYED;
  }

  public String getStatusText() {
    DeploymentStatus status = getStatus();
    return status == null ? null : status.getPresentableText();
  }

  public Deployment getDeploymentModel() {
    return myDeploymentModel;
  }

  public void setDeploymentModel(Deployment deployment) {
    myDeploymentModel = deployment;
  }

  public DeploymentConfiguration getConfiguration() {
    return null;
  }

  public JavaDebugConnectionData getDebugConnectionData() throws ServerRuntimeException {
    throw new ServerRuntimeException("Debugging is not supported by " + myApplicationName);
  }
}
