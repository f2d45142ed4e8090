package com.intellij.docker;

import com.intellij.docker.agent.DockerAgent;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfigurator;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerConfigurationType;
import com.intellij.remoteServer.runtime.ServerConnector;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.util.AgentTaskExecutor;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * The Docker server type, as the host registers it: Docker connections are servers of this type,
 * connecting through the Docker agent, and Docker run configurations deploy to them.
 */
public final class DockerCloudType extends ServerType<DockerCloudConfiguration> {
  private DockerCloudType() {
    // "docker" is the id of this server type; the constructor is private, so only the host creates
    // the instance.
    super("docker");
  }

  public static @NotNull DockerCloudType getInstance() {
    // Returns the instance the host registered under the server type extension point, so ==
    // comparisons with it hold, as in getRunConfigurationType.
    return (DockerCloudType)EP_NAME.findFirstSafe(DockerCloudType.class::isInstance);
  }

  /** The run configuration type of Docker deployments, the one the host registers for this server type. */
  public static @NotNull DeployToServerConfigurationType getRunConfigurationType() {
    // Matches by identity with getInstance(), so only a configuration type bound to this very
    // server type instance qualifies.
    return (DeployToServerConfigurationType)ConfigurationType.CONFIGURATION_TYPE_EP.findFirstSafe(
      type -> type instanceof DeployToServerConfigurationType && ((DeployToServerConfigurationType)type).getServerType() == getInstance());
  }

  @Override
  public String getPresentableName() {
    return "Docker";
  }

  @Override
  public Icon getIcon() {
    return DockerIcons.Docker;
  }

  @Override
  public DockerCloudConfiguration createDefaultConfiguration() {
    return new DockerCloudConfiguration();
  }

  /**
   * Connects to the daemon through the Docker agent that the application provides; the connection's
   * runtime instance deploys and lists what is deployed.
   */
  @Override
  public ServerConnector<DockerDeploymentConfiguration> createConnector(DockerCloudConfiguration configuration,
                                                                         ServerTaskExecutor asyncTasksExecutor) {
    return new ServerConnector<>() {
      @Override
      public void connect(ConnectionCallback<DockerDeploymentConfiguration> callback) {
        DockerAgent agent = ApplicationManager.getApplication().getService(DockerAgent.class);
        // Without the agent service there is nothing to connect through: the callback gets an
        // error naming the API URL and no runtime instance is made.
        if (agent == null) {
          callback.errorOccurred(DockerBundle.message("DockerCloudType.cannot.connect", configuration.getApiUrl()));
          return;
        }
        // Each connect makes a new runtime instance with a new AgentTaskExecutor; the instance
        // registers itself as the configuration's connection in its constructor.
        callback.connected(new DockerServerRuntimeInstance(configuration, agent, asyncTasksExecutor, new AgentTaskExecutor()));
      }
    };
  }

  /**
   * Docker deployments can be debugged: see {@code debug.DockerDebugConnector}.
   */
  public boolean isDebugSupported() {
    return true;
  }

  public @NotNull DeploymentConfigurator<DockerDeploymentConfiguration, DockerCloudConfiguration> createDeploymentConfigurator(Project project) {
    return new DeploymentConfigurator<>() {
      @Override
      public DockerDeploymentConfiguration createDefaultConfiguration(DeploymentSource source) {
        // Every deployment source starts from the same default settings; the source is not looked
        // at.
        return new DockerDeploymentConfiguration();
      }
    };
  }
}
