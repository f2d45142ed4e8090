package com.intellij.docker.agent;

/**
 * What a deployment starts from: a Dockerfile (or artifact file) to build, or an existing image.
 */
public enum DockerAgentSourceType {
  /**
   * Stored by name through sourceType(), so renaming a constant must also change every string that
   * holds the old name.
   */
  FILE, IMAGE
}
