package com.intellij.docker.agent.settings;

/**
 * An environment variable or build argument: a name and its value.
 */
public interface DockerEnvVar {
  String getName();

  String getValue();
}
