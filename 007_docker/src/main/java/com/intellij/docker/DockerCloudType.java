package com.intellij.docker;

import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfigurator;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerConfigurationType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * The Docker server type: Docker connections are servers of this type, and Docker run
 * configurations deploy to them.
 */
public final class DockerCloudType extends ServerType<DockerCloudConfiguration> {
  private static final DockerCloudType ourInstance = new DockerCloudType();
  private static final DeployToServerConfigurationType ourRunConfigurationType = new DeployToServerConfigurationType(ourInstance);

  private DockerCloudType() {
    super("docker");
  }

  public static @NotNull DockerCloudType getInstance() {
    return ourInstance;
  }

  public static @NotNull DeployToServerConfigurationType getRunConfigurationType() {
    return ourRunConfigurationType;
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
   * Docker deployments can be debugged: see {@code debug.DockerDebugConnector}.
   */
  public boolean isDebugSupported() {
    return true;
  }

  public @NotNull DeploymentConfigurator<DockerDeploymentConfiguration, DockerCloudConfiguration> createDeploymentConfigurator(Project project) {
    return new DeploymentConfigurator<>() {
      @Override
      public DockerDeploymentConfiguration createDefaultConfiguration(DeploymentSource source) {
        return new DockerDeploymentConfiguration();
      }
    };
  }
}
