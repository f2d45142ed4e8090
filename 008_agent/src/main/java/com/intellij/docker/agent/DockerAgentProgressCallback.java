package com.intellij.docker.agent;

/**
 * Receives the progress of a long registry operation such as a push.
 */
public interface DockerAgentProgressCallback {
}
