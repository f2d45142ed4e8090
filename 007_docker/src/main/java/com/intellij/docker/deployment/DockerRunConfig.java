/*
 * Finds and wraps the Docker run configurations of a project. wrapIfDocker accepts only
 * deploy-to-server configurations whose factory type is the Docker run configuration type.
 * dockerConfigs walks the project's configurations of that type, wraps each one, and keeps those
 * whose deployment source has the given type. It also requires, through isForSameFile, that the
 * deployment configuration points at the given file.
 */
package com.intellij.docker.deployment;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.DockerDeploymentConfigurationUtilsKt;
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Docker run configurations.
 */
public final class DockerRunConfig {
  /**
   * Only static helpers are offered here, so the class is never instantiated.
   */
  private DockerRunConfig() {
  }

  /**
   * Whether the configuration deploys a source of the type from the file.
   */
  public static boolean isForSourceFileAndType(@NotNull DeployToServerRunConfiguration<?, DockerDeploymentConfiguration> config,
                                               @Nullable VirtualFile sourceFile,
                                               @NotNull DockerSingletonDeploymentSourceType sourceType) {
    // Source, deployment configuration and file may each be null, and any null gives false before
    // isForSameFile runs. The source type is compared by identity, which matches the single
    // instances that the source types keep.
    DeploymentSource source = config.getDeploymentSource();
    DockerDeploymentConfiguration deploymentConfiguration = config.getDeploymentConfiguration();
    return source != null && source.getType() == sourceType && deploymentConfiguration != null && sourceFile != null
           && DockerDeploymentConfigurationUtilsKt.isForSameFile(config.getProject(), deploymentConfiguration, sourceFile);
  }

  /**
   * A run configuration known to deploy to Docker, with the settings that hold it.
   */
  public static final class Wrapper {
    /**
     * These are the settings the configuration was read from. wrapIfDocker builds a wrapper only
     * when they held a configuration.
     */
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
      // A configuration with no factory is rejected. The factory's type must be the very Docker
      // run configuration type object, not merely an equal one.
      if (configuration instanceof DeployToServerRunConfiguration<?, ?> deployConfiguration
          && configuration.getFactory() != null
          && configuration.getFactory().getType() == DockerCloudType.getRunConfigurationType()) {
        // The cast is unchecked; only the type check above ensures that the generic arguments are
        // the Docker cloud and deployment configurations.
        return new Wrapper(settings, (DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>)deployConfiguration);
      }
      return null;
    }

    /**
     * The project's Docker run configurations that deploy the file with the source type.
     */
    public static @NotNull List<Wrapper> dockerConfigs(@NotNull Project project, @Nullable VirtualFile sourceFile,
                                                       @NotNull DockerSingletonDeploymentSourceType sourceType) {
      List<Wrapper> result = new ArrayList<>();
      // The list is already limited to the Docker type, yet each entry still goes through
      // wrapIfDocker so the cast happens in one place. A null file fails every entry and gives an
      // empty list.
      for (RunnerAndConfigurationSettings settings : RunManager.getInstance(project).getConfigurationSettingsList(DockerCloudType.getRunConfigurationType())) {
        Wrapper wrapper = wrapIfDocker(settings);
        if (wrapper != null && isForSourceFileAndType(wrapper.getConfig(), sourceFile, sourceType)) {
          result.add(wrapper);
        }
      }
      return result;
    }

    /**
     * The method is marked not null but passes on whatever the configuration returns, which
     * isForSourceFileAndType treats as possibly null.
     */
    public @NotNull DockerDeploymentConfiguration getDeploymentConfiguration() {
      return myConfig.getDeploymentConfiguration();
    }

    public @Nullable RunnerAndConfigurationSettings getSettings() {
      return mySettings;
    }

    public @NotNull DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration> getConfig() {
      return myConfig;
    }
  }
}
