package com.intellij.docker.agent;

/**
 * Maps paths between the IDE's machine and the Docker side.
 */
public interface DockerAgentPathMapper {
  String expandPath(String remotePath);

  String collapsePath(String localPath);
}
