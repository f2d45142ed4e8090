package com.intellij.docker.deployment;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Docker run configurations.
 */
public final class DockerRunConfig {
  private DockerRunConfig() {
  }

  /**
   * A run configuration known to deploy to Docker, with the settings that hold it.
   */
  public static final class Wrapper {
    private final RunnerAndConfigurationSettings mySettings;
    private final DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration> myConfig;

    private Wrapper(@Nullable RunnerAndConfigurationSettings settings,
                    @NotNull DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration> config) {
      mySettings = settings;
      myConfig = config;
    }

    /**
     * Null unless the settings hold a run configuration of the Docker type.
     */
    @SuppressWarnings("unchecked")
    public static @Nullable Wrapper wrapIfDocker(@Nullable RunnerAndConfigurationSettings settings) {
      RunConfiguration configuration = settings == null ? null : settings.getConfiguration();
      if (configuration instanceof DeployToServerRunConfiguration<?, ?> deployConfiguration
          && configuration.getFactory() != null
          && configuration.getFactory().getType() == DockerCloudType.getRunConfigurationType()) {
        return new Wrapper(settings, (DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>)deployConfiguration);
      }
      return null;
    }

    public @Nullable RunnerAndConfigurationSettings getSettings() {
      return mySettings;
    }

    public @NotNull DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration> getConfig() {
      return myConfig;
    }
  }
}
