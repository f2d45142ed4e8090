/*
 * Source type for deployments built from a Dockerfile. Its single instance, registered under the
 * id "docker-file", refuses configurations with no Dockerfile path.
 */
package com.intellij.docker.deploymentSource;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Deploys by building a Dockerfile.
 */
public final class DockerFileDeploymentSourceType extends DockerSingletonDeploymentSourceType {
  /**
   * The instance is created eagerly. Because the constructor is private, comparing source types by
   * identity works.
   */
  private static final DockerFileDeploymentSourceType ourInstance = new DockerFileDeploymentSourceType();

  private DockerFileDeploymentSourceType() {
    super("docker-file", "Dockerfile");
  }

  public static @NotNull DockerFileDeploymentSourceType getInstance() {
    return ourInstance;
  }

  @Override
  public void checkDeploymentConfiguration(@NotNull Project project, @NotNull DockerDeploymentConfiguration configuration)
    throws RuntimeConfigurationException {
    // A path of only spaces fails just like a null or empty one.
    if (StringUtil.isEmptyOrSpaces(configuration.getSourceFilePath())) {
      throw new RuntimeConfigurationException("Dockerfile not specified");
    }
  }
}
