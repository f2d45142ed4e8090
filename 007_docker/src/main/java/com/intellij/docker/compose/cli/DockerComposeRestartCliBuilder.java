package com.intellij.docker.compose.cli;

/**
 * "docker compose restart [services]".
 */
public class DockerComposeRestartCliBuilder extends DockerComposeServicesCliBuilder<DockerComposeRestartCliBuilder> {
  public DockerComposeRestartCliBuilder() {
    super("restart");
  }

  @Override
  protected DockerComposeRestartCliBuilder getThisBuilder() {
    return this;
  }
}
