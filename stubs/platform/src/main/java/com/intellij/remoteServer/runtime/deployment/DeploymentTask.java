// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.runtime.deployment;

import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;

/** One deployment to make: the source, its configuration, the project and how it was started. */
public interface DeploymentTask<D extends DeploymentConfiguration> {
  DeploymentSource getSource();

  D getConfiguration();

  Project getProject();

  boolean isDebugMode();

  ExecutionEnvironment getExecutionEnvironment();
}
