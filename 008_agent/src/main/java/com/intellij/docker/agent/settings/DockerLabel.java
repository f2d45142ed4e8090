package com.intellij.docker.agent.settings;

/**
 * A label put on a container or image.
 */
public interface DockerLabel {
  String getKey();

  String getValue();
}
