// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.configuration.deployment;

/** Makes and edits the deployment configurations of one server type. */
public abstract class DeploymentConfigurator<D extends DeploymentConfiguration, S extends com.intellij.remoteServer.configuration.ServerConfiguration> {
  public abstract D createDefaultConfiguration(DeploymentSource source);
}
