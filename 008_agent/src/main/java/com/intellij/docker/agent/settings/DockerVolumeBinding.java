package com.intellij.docker.agent.settings;

/**
 * A host path or volume mounted into the container.
 */
public interface DockerVolumeBinding {
  String getContainerPath();

  String getHostPath();

  /**
   * True mounts the path so the container cannot write to it.
   */
  boolean isReadOnly();
}
