// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.configuration.deployment;

import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;

/** The settings of one deployment in a run configuration. */
public abstract class DeploymentConfiguration {
  public abstract void checkConfiguration(RemoteServer<?> server, DeploymentSource deploymentSource, Project project)
    throws RuntimeConfigurationException;
}
