package com.intellij.docker.agent.settings;

/**
 * Facts about the Docker daemon a container runs on.
 */
public interface DockerSystemInfo {
  /**
   * The daemon's operating system, which may differ from the IDE's.
   */
  String getOperatingSystem();
}
