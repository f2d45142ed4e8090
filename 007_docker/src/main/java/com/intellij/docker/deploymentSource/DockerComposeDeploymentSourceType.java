package com.intellij.docker.deploymentSource;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Deploys the services of compose files.
 */
public final class DockerComposeDeploymentSourceType extends DockerSingletonDeploymentSourceType {
  private static final DockerComposeDeploymentSourceType ourInstance = new DockerComposeDeploymentSourceType();

  private DockerComposeDeploymentSourceType() {
    super("docker-compose.yml", "Docker Compose");
  }

  public static @NotNull DockerComposeDeploymentSourceType getInstance() {
    return ourInstance;
  }

  /**
   * Images are rebuilt on "up" ({@code --build}) unless building is turned off ({@code --no-build}).
   */
  public boolean isForceBuild(@NotNull DockerDeploymentConfiguration configuration) {
    return !configuration.isUpNoBuild();
  }

  /**
   * The compose file's name, followed by the services when only some are run: "docker-compose.yml: web, db".
   */
  public @NotNull String suggestConfigurationName(@NotNull DockerDeploymentConfiguration configuration) {
    String path = configuration.getSourceFilePath();
    // The part after the last '/': "a/b/docker-compose.yml" gives "docker-compose.yml". A path
    // with no '/' is kept whole because lastIndexOf gives -1. A blank path falls back to "Docker
    // Compose".
    String name = StringUtil.isEmptyOrSpaces(path) ? getSingletonSource().getPresentableName() : path.substring(path.lastIndexOf('/') + 1);
    return configuration.getServices().isEmpty() ? name : name + ": " + String.join(", ", configuration.getServices());
  }

  @Override
  public void checkDeploymentConfiguration(@NotNull Project project, @NotNull DockerDeploymentConfiguration configuration)
    throws RuntimeConfigurationException {
    // A path of only spaces counts as not specified.
    if (StringUtil.isEmptyOrSpaces(configuration.getSourceFilePath())) {
      throw new RuntimeConfigurationException("Compose file not specified");
    }
  }
}
