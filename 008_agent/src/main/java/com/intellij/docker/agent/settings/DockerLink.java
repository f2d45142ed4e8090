package com.intellij.docker.agent.settings;

/**
 * A link to another container under an alias.
 */
public interface DockerLink {
  String getContainerName();

  String getAliasName();
}
