package com.intellij.docker.agent.settings;

/**
 * What inspecting a container or image gives: its id and, for a container, its current settings.
 */
public interface DockerAgentContainerInspection {
  String getId();
}
