package com.intellij.docker.agent.settings;

/**
 * A container port published on the host.
 */
public interface DockerPortBinding {
  int getContainerPort();

  String getProtocol();

  String getHostIp();

  /**
   * Kept as a string, unlike the container port, which is an int.
   */
  String getHostPort();
}
