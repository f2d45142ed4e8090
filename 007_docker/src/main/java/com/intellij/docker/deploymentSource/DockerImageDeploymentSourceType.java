/*
 * Source type for deployments that run an image that already exists. Its single instance, under
 * the id "docker-image", refuses configurations that name no image.
 */
package com.intellij.docker.deploymentSource;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Deploys an existing image, named by the configuration's image tag.
 */
public final class DockerImageDeploymentSourceType extends DockerSingletonDeploymentSourceType {
  /**
   * This is the only instance, because the constructor is private.
   */
  private static final DockerImageDeploymentSourceType ourInstance = new DockerImageDeploymentSourceType();

  private DockerImageDeploymentSourceType() {
    super("docker-image", "Docker Image");
  }

  public static @NotNull DockerImageDeploymentSourceType getInstance() {
    return ourInstance;
  }

  @Override
  public void checkDeploymentConfiguration(@NotNull Project project, @NotNull DockerDeploymentConfiguration configuration)
    throws RuntimeConfigurationException {
    // The check looks at the split tag list, not the raw text, so the configuration passes as soon
    // as splitting yields at least one tag.
    if (configuration.getSeparateImageTags().length == 0) {
      throw new RuntimeConfigurationException("Image ID or name not specified");
    }
  }
}
