// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.impl.configuration.deployment;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.configuration.ServerConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentTaskImpl;
import com.intellij.remoteServer.runtime.ServerConnectionManager;

/**
 * A run configuration deploying one source, with its deployment configuration, to a named server: running it deploys
 * through the server's connection, which connects first when needed.
 */
public class DeployToServerRunConfiguration<S extends ServerConfiguration, D extends DeploymentConfiguration> extends RunConfigurationBase<Object> {
  private String myServerName;
  private DeploymentSource myDeploymentSource;
  private D myDeploymentConfiguration;

  public DeployToServerRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  /** The server type that the configuration's type deploys to. */
  public com.intellij.remoteServer.ServerType<?> getServerType() {
    return ((DeployToServerConfigurationType)getFactory().getType()).getServerType();
  }

  public String getServerName() {
    return myServerName;
  }

  public void setServerName(String serverName) {
    myServerName = serverName;
  }

  public DeploymentSource getDeploymentSource() {
    return myDeploymentSource;
  }

  public void setDeploymentSource(DeploymentSource deploymentSource) {
    myDeploymentSource = deploymentSource;
  }

  public D getDeploymentConfiguration() {
    return myDeploymentConfiguration;
  }

  public void setDeploymentConfiguration(D deploymentConfiguration) {
    myDeploymentConfiguration = deploymentConfiguration;
  }

  @Override
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) throws ExecutionException {
    RemoteServer<?> server = RemoteServersManager.getInstance().findByName(myServerName, getServerType());
    if (server == null) throw new ExecutionException("Server is not specified or not found: " + myServerName);
    return (ex, runner) -> {
      // The debug connector passed here is always null, so the task never reports debug mode, even
      // when the run uses the debug executor. The host's deploy-to-server run configuration
      // instead gives a debug run the debug connector of the server's type.
      ServerConnectionManager.getInstance().getOrCreateConnection(server)
        .deploy(new DeploymentTaskImpl<>(myDeploymentSource, myDeploymentConfiguration, getProject(), null, environment));
      return null;
    };
  }

  /** The source's name, or the configuration type's name while there is no source. */
  public String suggestedName() {
    return myDeploymentSource == null ? getFactory().getType().getDisplayName() : myDeploymentSource.getPresentableName();
  }
}
