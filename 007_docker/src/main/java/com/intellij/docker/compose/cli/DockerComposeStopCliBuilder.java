package com.intellij.docker.compose.cli;

/**
 * "docker compose stop [services]".
 */
public class DockerComposeStopCliBuilder extends DockerComposeServicesCliBuilder<DockerComposeStopCliBuilder> {
  public DockerComposeStopCliBuilder() {
    super("stop");
  }

  @Override
  protected DockerComposeStopCliBuilder getThisBuilder() {
    return this;
  }
}
