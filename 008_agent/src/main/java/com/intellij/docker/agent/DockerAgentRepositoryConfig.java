package com.intellij.docker.agent;

/**
 * Where an image is pulled from or pushed to.
 */
public interface DockerAgentRepositoryConfig {
  /**
   * The full reference, e.g. "registry.example.com/team/app:1.0".
   */
  String getQualifiedTag();
}
