package com.intellij.docker.compose.cli;

/**
 * "docker compose start [services]".
 */
public class DockerComposeStartCliBuilder extends DockerComposeServicesCliBuilder<DockerComposeStartCliBuilder> {
  public DockerComposeStartCliBuilder() {
    super("start");
  }

  @Override
  protected DockerComposeStartCliBuilder getThisBuilder() {
    return this;
  }
}
