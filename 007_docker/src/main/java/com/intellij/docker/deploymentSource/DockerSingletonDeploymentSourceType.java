package com.intellij.docker.deploymentSource;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.configuration.deployment.DeploymentSourceType;

import org.jetbrains.annotations.NotNull;

/**
 * A Docker source type with a single source (a Dockerfile, an image, a compose file); what is
 * deployed is named by the deployment configuration, which the type checks.
 */
public abstract class DockerSingletonDeploymentSourceType extends DeploymentSourceType<DeploymentSource> {
  private final String myPresentableName;
  private final DeploymentSource mySingletonSource;

  protected DockerSingletonDeploymentSourceType(@NotNull String id, @NotNull String presentableName) {
    super(id);
    myPresentableName = presentableName;
    // One source per type, made once; its getType() leads back to this instance, so the source and
    // its type always match.
    mySingletonSource = new DeploymentSource() {
      @Override
      public String getPresentableName() {
        return myPresentableName;
      }

      @Override
      public DeploymentSourceType<?> getType() {
        return DockerSingletonDeploymentSourceType.this;
      }
    };
  }

  public @NotNull DeploymentSource getSingletonSource() {
    return mySingletonSource;
  }

  /**
   * Subclasses throw to report a configuration that cannot be deployed, with a message for the
   * user.
   */
  public abstract void checkDeploymentConfiguration(@NotNull Project project, @NotNull DockerDeploymentConfiguration configuration)
    throws RuntimeConfigurationException;
}
